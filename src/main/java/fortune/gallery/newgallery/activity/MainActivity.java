/*
 * Runs the gallery's main screen: a full-screen layout with a custom toolbar, a navigation drawer
 * and a content frame that starts with HomeFragment. Drawer items either swap the fragment in that
 * frame, open the password-change screen (only when the lock flag in PreferenceStore is on), or
 * open a share chooser. The toolbar's add-album button opens a dialog that turns a typed name into
 * a folder path on external storage and passes that path to AllImageActivity. The toolbar views,
 * this activity and the application context are put in static fields that hold whatever the most
 * recent onCreate assigned.
 */
package fortune.gallery.newgallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.hidden.HomeFragment;
import fortune.gallery.newgallery.utils.CustomTypefaceSpan;
import fortune.gallery.newgallery.utils.PreferenceStore;

import java.io.File;

public class MainActivity extends BaseActivity
implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener
{
	/**
	 * Null until onCreate runs; after that it refers to the most recently created instance.
	 */
	public static Activity activityInstance;
	
	public static Context appContext;
	
	public static TextView titleText;
	
	public static ImageView addAlbumButton;
	
	public static ImageView selectAllButton;
	
	public static ImageView sortAlbumButton;
	
	public static Toolbar toolbar;
	
	private Typeface typeface;
	
	private PreferenceStore prefs; 
	
	DrawerLayout drawerLayout;
	
	ImageView openDrawerButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are set before the content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		typeface=Typeface.createFromAsset(getAssets(),"fonts/TITILLIUMWEB-SEMIBOLD.TTF");
		appContext = getApplicationContext();
		activityInstance=MainActivity.this;	
		
		// here is use preference file for the password
		prefs=new PreferenceStore(getApplicationContext());
		
		// custome tool bar for the activity
		toolbar=(Toolbar)findViewById(R.id.drawerToolbar);
		setSupportActionBar(toolbar);
		
		// this value checking for the lock is enable or not 0=disenable 1=enable
		if(prefs.getInt("isLockStatus",0)!=0){
			prefs.putInt("isLockStatus", 1);
		}
		
		titleText=(TextView) toolbar.findViewById(R.id.tootbatTitle);
		titleText.setText("Gallery");
		titleText.setTypeface(typeface);
		
		openDrawerButton=(ImageView) toolbar.findViewById(R.id.opendrawer);
		addAlbumButton=(ImageView) toolbar.findViewById(R.id.btnAddAlbum);
		sortAlbumButton=(ImageView) toolbar.findViewById(R.id.btnSortAlbum);
		selectAllButton=(ImageView) toolbar.findViewById(R.id.btnSelectAll);
		
		//open add album dialog
		addAlbumButton.setOnClickListener(this);
		
		// default fragment is home fragment  
		if (savedInstanceState == null) {
			Fragment fragment = null;
			Class fragmentClass;
			
			fragmentClass = HomeFragment.class;
			try {
				fragment = (Fragment) fragmentClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
		}
		
		// Navigation bar   
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		applyMenuFont(navigationView.getMenu());
		openDrawerButton.setOnClickListener(new DrawerOpenClickListener());
	}

	// opens the navigation drawer
	class DrawerOpenClickListener implements View.OnClickListener {
		public DrawerOpenClickListener() {
		}

		@Override
		public void onClick(View view) {
			drawerLayout.openDrawer(Gravity.START);
		}
	}
	
	// fragment change for the navigation drawer
	private void switchFragment(Fragment fragment,Class fragmentClass){
		
		try {
			fragment = (Fragment) fragmentClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.flContent,fragment).commit();
		drawerLayout.closeDrawer(Gravity.START);
	}
	
	private void applyMenuFont(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			Typeface tf=Typeface.createFromAsset(getAssets(),"fonts/TITILLIUMWEB-SEMIBOLD.TTF");
			SpannableString mNewTitle = new SpannableString(mi.getTitle());
			// The span runs from 0 to the title's length, so the whole item title is drawn in the
			// custom font.
			mNewTitle.setSpan(new CustomTypefaceSpan("",tf), 0,mNewTitle.length(), 12);
			mi.setTitle(mNewTitle);
		}
	}
	// Navigation Item Select Listener
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Items other than home, change-password and share fall through. They still return true,
		// which marks the selection as handled.
		int id=item.getItemId();
		if (id == R.id.nav_home) {
			titleText.setText("Gallery");
			switchFragment(null,HomeFragment.class);
		} else if (id == R.id.nav_changepassword) {
			// Changing the password needs the lock flag at 1. With the flag at 0, only a toast is
			// shown and the drawer closes.
			if(prefs.getInt("isLockStatus", 0)==0){
				Toast.makeText(getApplicationContext(),"Please Set The Password..!",Toast.LENGTH_SHORT).show();
			}else{
				Intent passwordChange=new Intent(MainActivity.this, ChangePassword.class);
				startActivity(passwordChange);
			}
			drawerLayout.closeDrawer(Gravity.START);
		}
		else if (id == R.id.nav_share) {
			shareApp();
			drawerLayout.closeDrawer(Gravity.START);
		}
		return true;
	}
	
	// share this app 
	public void shareApp(){
		try {
			String shareText=getResources().getString(R.string.share_text);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_SEND);
			// The store listing link is built at run time from this app's package name and
			// appended directly after the share text.
			intent.putExtra(Intent.EXTRA_TEXT, shareText+"https://play.google.com/store/apps/details?id="+ getPackageName());
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, "Share this via"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The sort item is consumed here with no further action; every other item goes to the
		// superclass.
		if (id == R.id.action_sort) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// A back press with the drawer open only closes the drawer. The activity finishes only
		// when the drawer is already closed.
		DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (dl.isDrawerOpen(Gravity.START))
				dl.closeDrawer(Gravity.START);
			else {
				// Applies the same 0-or-1 normalisation of the lock flag as onCreate, then
				// finishes.
				if(prefs.getInt("isLockStatus", 0)!=0){
					prefs.putInt("isLockStatus", 1);
				}
				
				finish();
			}
	}
	
	@Override
	public void onClick(View view) {

		// Only the add-album button is registered with this listener, so only that id is handled.
		switch (view.getId()) {
		case R.id.btnAddAlbum:
			showAddAlbumDialog();
			break;
		}

	}
	
	public void showAddAlbumDialog()
	{
		final Dialog dialog=new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
    	dialog.setCancelable(true);
    	
    	TextView txtTitle=(TextView)dialog.findViewById(R.id.txtTitle);
    	txtTitle.setTypeface(typeface);
    	final EditText editText = (EditText)dialog.findViewById(R.id.edit1);
    	editText.setTypeface(typeface);
    	Button done=(Button)dialog.findViewById(R.id.btnDoneAlbum);
    	done.setTypeface(typeface);
    	done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty name leaves the dialog open. A name such as Trips gives <external
				// storage>/Trips/ with a trailing separator. No folder is created here; only the
				// path is sent, under the albumPath key.
				if (editText.getText().toString().length()>0) {
				    
					//Open the image screen for the new album folder
					String albumPath =Environment.getExternalStorageDirectory() + File.separator  +editText.getText().toString() +"/";
					Intent showAlbum=new Intent(MainActivity.this, AllImageActivity.class);
					showAlbum.putExtra("albumPath", albumPath);
					startActivity(showAlbum);
					dialog.dismiss();
				}
			}
		});
    	
    	Button cancel=(Button)dialog.findViewById(R.id.btnCancelAlbum);
    	cancel.setTypeface(typeface);
    	cancel.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	dialog.show();
	}

}
