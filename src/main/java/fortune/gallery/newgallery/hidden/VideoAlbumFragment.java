/*
 * Shows the device's video folders (MediaStore buckets) in a grid and lets the user open one,
 * select several and delete their videos, sort the grid, or name a new album folder. onStart asks
 * for storage permissions, and a grant calls registerMediaObserver, which creates the main-thread
 * handler, watches the video collection and posts message 1001. That message starts
 * LoadAlbumsRunnable on a background thread, which groups video rows into Album objects and
 * returns them in message 2002, after which onAlbumsLoaded sorts the list and builds the adapter.
 * Selection state is shared by toggleAlbumSelection, selectAll, deselectAll and DeleteAlbumTask:
 * the selectedCount, selectionMode and allSelected fields plus each Album's selected flag. onStop
 * cancels the loader and drops the observer and handler, so the next onStart builds them again.
 */
package fortune.gallery.newgallery.hidden;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.adapter.AlbumGridAdapter2;
import fortune.gallery.newgallery.activity.AllVideoActivity;
import fortune.gallery.newgallery.activity.InnerVideoSelectActivity;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.callbacks.ItemListCallback;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.Album;
import fortune.gallery.newgallery.sorting.GallerySortDialog;
import fortune.gallery.newgallery.sorting.LoggingSortDialog;
import fortune.gallery.newgallery.utils.GalleryState;
import fortune.gallery.newgallery.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoAlbumFragment extends BaseFragment{



	protected View contentView;
	private final String albumColumns[] =
			{ MediaStore.Video.VideoColumns.BUCKET_ID,
					MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.DATA};
	private Typeface typeface4;
	private GridView gridView;
	/**
	 * List the adapter shows, refilled in place on the main thread by message 2002; onDestroy sets
	 * it to null.
	 */
	private ArrayList<Album> albums;
	/**
	 * The list the adapter passes with each click, which position indexes into.
	 */
	private ArrayList<Album> selectedAlbums;
	/**
	 * Kept up to date one flip at a time by toggleAlbumSelection, set to the list size by
	 * selectAll and reset to 0 by deselectAll and DeleteAlbumTask.
	 */
	private int selectedCount=0;
	private boolean allSelected=false;
	private boolean selectionMode=false;
	private ProgressBar loader;
	private TextView errorText;
	private RelativeLayout hintLayout;
	/**
	 * Main-thread handler that decodes the 1001/2001/2002/2005 codes. It is null before permission
	 * is granted and after onStop, which is why sendMessage and the loader check it.
	 */
	private Handler handler;
	/**
	 * Non-null only between registerMediaObserver and onStop; onStop uses it as the sign that
	 * there is something to tear down.
	 */
	private ContentObserver mediaObserver;
	private Uri captureUri;
	private ItemListCallback albumListener;
	private ImageView fabDeleteAlbum;
	private AlbumGridAdapter2 adapter;
	/**
	 * The one background loader, replaced by startLoader; cancelLoader waits for it to end.
	 */
	private Thread loaderThread;
	private final String storagePermissions[] = {android.Manifest.permission.READ_EXTERNAL_STORAGE};

	/**
	 * Portrait gives 3 columns and landscape gives 6, each item being screen width divided by that
	 * count. For example, a 1080px portrait screen gives 360px items, and a 1920px landscape
	 * screen gives 320px items. Before the first load there is no adapter, so only the column
	 * count is set.
	 */
	private void updateGridColumns(int orientation) {
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context
				.WINDOW_SERVICE);
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		if (adapter != null) {
			adapter.setItemWidth(orientation == Configuration.ORIENTATION_PORTRAIT ? displayMetrics.widthPixels / 3 : displayMetrics.widthPixels / 6);
		}
		gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 6);
	}

	/**
	 * Ends any running loader first, so two scans never post results over each other.
	 */
	private void startLoader(Runnable runnable) {
		cancelLoader();
		loaderThread = new Thread(runnable);
		loaderThread.start();
	}

	/**
	 * Can be called from the loader thread, because the message runs on the handler's thread. When
	 * the handler is null the message is dropped.
	 */
	private void sendMessage(int msgId) {
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = msgId;
			message.sendToTarget();
		}
	}

	/**
	 * One album or more shows the grid; an empty list hides the grid and the delete button and
	 * shows the hint layout instead.
	 */
	private void updateEmptyState(ArrayList<Album> albumList) {
		if (albumList.size() >= 1) {
			hintLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
			fabDeleteAlbum.setVisibility(View.GONE);
			hintLayout.setVisibility(View.VISIBLE);
		}
	}

	public static VideoAlbumFragment newInstance(){
		return new VideoAlbumFragment();
	}

	/**
	 * Confirming starts DeleteAlbumTask, which reads the selected flags when it runs, not when the
	 * dialog opened.
	 */
	private void showDeleteDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delete_video_album_dialog);
		dialog.setCancelable(true);

		TextView txttitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txttitle.setTypeface(typeface4);
		TextView txtexit = (TextView) dialog.findViewById(R.id.exithint1);
		txtexit.setTypeface(typeface4);

		Button btnDelete = (Button) dialog.findViewById(R.id.btndeleteimage);
		btnDelete.setTypeface(typeface4);

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new DeleteAlbumTask(VideoAlbumFragment.this).execute((Void[]) null);
				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btncanceldelete);
		btnCancel.setTypeface(typeface4);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	private void onStoragePermissionDenied() {
		// The choice between a retry prompt and a prompt that opens the settings page depends on
		// whether a rationale should be shown for the storage permission the result was refused.
		boolean deniedPermission = ActivityCompat.shouldShowRequestPermissionRationale(
				getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);


		if (deniedPermission) {
			showPermissionRationale();
		} else {
			showPermissionSettings();
		}
	}

	/**
	 * Indefinite snackbar whose action asks for the permissions again through
	 * PermissionClickListener.
	 */
	private void showPermissionRationale() {
		Snackbar.make(contentView, getString(R.string.permission_info), Snackbar
				.LENGTH_INDEFINITE)
				.setAction(getString(R.string.permission_ok),
						new PermissionClickListener(VideoAlbumFragment.this)).show();
	}

	/**
	 * Opens this app's details page in system settings, with a URI built from the scheme string
	 * resource and the package name. onActivityResult acts only on 111, so a permission granted
	 * there takes effect when the next onStart asks again.
	 */
	private void showPermissionSettings() {
		Snackbar.make(contentView, getString(R.string.permission_force), Snackbar
				.LENGTH_INDEFINITE)
				.setAction(getString(R.string.permission_settings),new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Uri packageUri = Uri.fromParts(getString(R.string.permission_package),
								getActivity().getPackageName(), null);
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setData(packageUri);
						startActivityForResult(intent, 1000);
					}
				}).show();
	}

	/**
	 * Builds the handler before the observer, because the observer is given the handler and its
	 * onChange then runs on the main thread, where reloadAlbums may block in cancelLoader. The
	 * first load is posted as message 1001 rather than started directly.
	 */
	private void registerMediaObserver() {

		handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
					case 1001: // reload albums
						reloadAlbums();
						break;
					case 2001: // loading started
						loader.setVisibility(View.VISIBLE);
						// INVISIBLE rather than GONE keeps the grid's space in the layout while
						// the spinner shows.
						gridView.setVisibility(View.INVISIBLE);
						break;
					case 2002: // loading completed
						// The shared list is refilled here on the main thread, where the adapter
						// reads it. onDestroy sets the list to null, so it is made again when needed.
						if (albums == null) {
							albums = new ArrayList<>();
						}
						albums.clear();
						albums.addAll((ArrayList<Album>) message.obj);
						onAlbumsLoaded();
						break;
					case 2005: // loading failed
						// The grid stays hidden here, so only the error text is seen.
						loader.setVisibility(View.GONE);
						errorText.setVisibility(View.VISIBLE);
						break;
					default:
						super.handleMessage(message);
				}
			}
		};

		mediaObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				reloadAlbums();
			}
		};

		getActivity().getContentResolver().registerContentObserver
				(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);

		Message message = handler.obtainMessage();
		message.what = 1001;
		message.sendToTarget();
	}

	/**
	 * Runs on the main thread after message 2002 has refilled albums. The list is sorted in place
	 * with the two sort keys read through ResourceUtils, and then a new adapter is built over it,
	 * replacing any earlier one.
	 */
	private void onAlbumsLoaded() {
		updateEmptyState(albums);

		new GallerySortDialog(getActivity(), albums,albumListener).
				applySort(ResourceUtils.getString(getActivity(), LoggingSortDialog.nameSortKey),
						ResourceUtils.getString(getActivity(), LoggingSortDialog.typeSortKey));
		/*
		* Albums list is passed to the adapter and grid is populated with albums
		* */
		adapter = new AlbumGridAdapter2(getActivity(), getContext(), albums);
		gridView.setAdapter(adapter);
		loader.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);

		//set grid columns for the current orientation
		updateGridColumns(getResources().getConfiguration().orientation);

		// The anonymous callback below decides between opening an album and changing the
		// selection, and it shares selectionMode with toggleAlbumSelection.
		adapter.setItemListener(new PairCallback<ArrayList<Album>, Integer>() {
			/**
			 * Called to open an album, or to toggle it while in selection mode
			 *
			 * @param selectedAlbums  albums selected by user
			 * @param position album position
			 */
			@Override
			public void onFirst(ArrayList<Album> selectedAlbums, Integer position) {
				openSelectedAlbum(selectedAlbums, position);
			}

			/**
			 * Called when selection mode is to be entered
			 *
			 * @param selectedAlbums  albums selected by user
			 * @param position album position
			 */
			@Override
			public void onSecond(ArrayList<Album> selectedAlbums, Integer position) {
				enterSelectionMode(selectedAlbums, position);
			}

			/**
			 * Opens selected album in a new Activity in form of grid
			 *
			 * @param selectedAlbums album that need to be opened
			 * @param position       position of item in album
			 */
			private void openSelectedAlbum(ArrayList<Album> selectedAlbums, Integer position) {
				VideoAlbumFragment.this.selectedAlbums=new ArrayList<>();
				VideoAlbumFragment.this.selectedAlbums=selectedAlbums;
				// Once in selection mode a tap only flips that album's flag, and no activity is
				// opened.
				if (selectionMode) {
					toggleAlbumSelection(VideoAlbumFragment.this.selectedAlbums, position);
				} else {
					Intent intent = new Intent(getActivity(), InnerVideoSelectActivity.class);
					// The bucket ID and display name are the extras the inner activity receives;
					// request code 2000 goes to onActivityResult, which acts only on 111.
					intent.putExtra("bucketid", VideoAlbumFragment.this.selectedAlbums.get(position).bucketId);
					intent.putExtra("album", VideoAlbumFragment.this.selectedAlbums.get(position).name);
					startActivityForResult(intent, 2000);
				}
			}

			/**
			 * Enters selection mode and selects long pressed item
			 *
			 * @param selectedAlbums album that is selected by user
			 * @param position       position of item in album
			 */
			private void enterSelectionMode(ArrayList<Album> selectedAlbums, Integer position) {
				VideoAlbumFragment.this.selectedAlbums=new ArrayList<>();
				VideoAlbumFragment.this.selectedAlbums=selectedAlbums;
				// The selection buttons are shown before the toggle so that toggle can hide them
				// again when the count falls to 0. For example, with selectedCount 1, a long press
				// on the one selected album flips it off and the add buttons come back.
				showSelectionButtons();
				toggleAlbumSelection(VideoAlbumFragment.this.selectedAlbums, position);
			}
		});
	}

	/**
	 * Sets the count to the full size so later single toggles count down from it. For example,
	 * with 5 albums, tapping one afterwards leaves selectedCount at 4 and stays in selection mode.
	 */
	private void selectAll() {
		for (int i=0;i<albums.size();i++){
			albums.get(i).selected=true;
		}
		selectedCount=albums.size();
		selectionMode=true;
		allSelected=true;
		showSelectionButtons();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears every flag and leaves selection mode; the add buttons replace the selection buttons.
	 */
	private void deselectAll() {
		for (int i=0;i<albums.size();i++){
			albums.get(i).selected=false;
		}
		selectedCount=0;
		selectionMode=false;
		allSelected=false;
		adapter.notifyDataSetChanged();
		showAddButtons();
	}

	/**
	 * Filters by each Album's selected flag. DeleteAlbumTask calls it from its background thread.
	 */
	private ArrayList<Album> getSelectedAlbums() {
		ArrayList<Album>selectedAlbums =new ArrayList<>();
		for (int i=0;i<albums.size();i++){
			if (albums.get(i).selected){
				selectedAlbums.add(albums.get(i));
			}
		}
		return selectedAlbums;
	}

	/**
	 * This listener is the callback handed to GallerySortDialog for both the automatic sort and
	 * the sort button.
	 */
	private void initAlbumListener() {
		albumListener = new AlbumLoadListener(this);
	}

	private void reloadAlbums() {
		/**
		 * Creates a thread to load albums from device
		 */
		startLoader(new LoadAlbumsRunnable(this));
	}

	/**
	 * interrupt() ends a running scan at its next album. join() makes the caller wait until run()
	 * returns, so at most one loader thread delivers albums at a time.
	 */
	private void cancelLoader() {
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
			try {
				loaderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The sort, select-all and add buttons are static fields of MainActivity, so this fragment
	 * changes views owned by the activity. Sort stays visible in both modes.
	 */
	private void showAddButtons() {
		MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
		MainActivity.selectAllButton.setVisibility(View.GONE);
		fabDeleteAlbum.setVisibility(View.GONE);
		MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
	}

	private void showSelectionButtons() {
		MainActivity.selectAllButton.setVisibility(View.VISIBLE);
		fabDeleteAlbum.setVisibility(View.VISIBLE);
		MainActivity.addAlbumButton.setVisibility(View.GONE);
		MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
	}


	/**
	 * The count follows each flip: selected adds 1 and deselected takes 1 away. For example, with
	 * 2 selected, deselecting one gives 1, and deselecting the last gives 0, which leaves
	 * selection mode and clears allSelected.
	 */
	public void toggleAlbumSelection(ArrayList<Album> albums, int position) {
		selectionMode=true;
		albums.get(position).selected = !albums.get(position).selected;

		selectedCount = albums.get(position).selected ? selectedCount + 1 : selectedCount - 1;
		if (selectedCount <= 0) {
			selectionMode=false;
			allSelected=false;
			showAddButtons();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the folder of a file path; for example, "/sdcard/Movies/a.mp4" gives
	 * "/sdcard/Movies". The loader uses it as the album's folderPath.
	 */
	@Override
	public String getParentPath(String pathOfFile) {
		return new File(pathOfFile).getAbsoluteFile().getParent();
	}

	/**
	 * An empty name does nothing and the dialog stays open. Otherwise the path is the external
	 * storage root plus the name and a trailing slash (for example "Trips" becomes
	 * "<root>/Trips/"). It is passed to AllVideoActivity; no folder is created here.
	 */
	public void showAddAlbumDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setText("Add Video Album");
		txtTitle.setTypeface(typeface4);

		final EditText edit = (EditText) dialog.findViewById(R.id.edit1);
		edit.setTypeface(typeface4);

		Button btnDone = (Button) dialog.findViewById(R.id.btnDoneAlbum);
		btnDone.setTypeface(typeface4);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (edit.getText().toString().length() > 0) {
					String albumPath = Environment.getExternalStorageDirectory() + File.separator + edit.getText().toString() + "/";
					Intent intent = new Intent(getActivity(), AllVideoActivity.class);
					intent.putExtra("albumPath", albumPath);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelAlbum);
		btnCancel.setTypeface(typeface4);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Inserts a row for the given file path, stamped with the current time, into the video
	 * collection.
	 */
	public void addToMediaStore(String path) {
		ContentValues image = new ContentValues();

		image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		image.put(MediaStore.Images.Media.MIME_TYPE, "video/*");
		image.put(MediaStore.Images.Media.DATA, path);

		getActivity().getContentResolver().
				insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image);
	}

	/**
	 * Returns the DATA path of every video in one bucket, using a bound ? argument for the bucket
	 * ID. If there are no rows, moveToFirst is false and an empty list is returned. The loader
	 * thread calls it once for each new bucket, and DeleteAlbumTask later matches files against
	 * these paths.
	 */
	public ArrayList<String> queryVideoPaths(String bucketId) {
		ArrayList<String> paths = new ArrayList<>();
		ContentResolver contentResolver = getActivity().getContentResolver();
		String selectionClause = "bucket_id = ?";
		String[] selectionArgs = new String[]{bucketId};
		String[] projection = {
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME
		};

		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, selectionClause, selectionArgs, null);

		if (cursor.moveToFirst()) {

			int obtainedData = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

			do {
				paths.add(cursor.getString(obtainedData));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return paths;
	}

	/**
	 * Request code 222 is the one onRequestPermissionsResult checks; read storage comes first
	 * because only the first result is looked at.
	 */
	public void requestStoragePermissions() {
		// Ask for permissions
		String[] PERMISSIONS_ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		this.requestPermissions(PERMISSIONS_ALL, 222);
	}
	/**
	 * Only request code 111 is handled here: a cancelled result is ignored, and a success adds the
	 * file at captureUri's path to the video collection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// Handle photo capture result here
			if (captureUri != null) {
				String path = captureUri.getPath();
				Log.e("FragmentPhoto", "onActivityResult: " + captureUri.getPath());
				addToMediaStore(path);
			} else {
				Toast.makeText(getActivity(), "Error while capturing Image", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/*When orientation of an activity is changed then this method is called
	* Here number of grids for each row is set, according to screen orientation*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateGridColumns(newConfig.orientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.fragment_video, viewGroup,false);

		contentView = view.findViewById(R.id.layout_album_select);
		typeface4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");

		errorText = (TextView) view.findViewById(R.id.text_view_error);
		errorText.setVisibility(View.INVISIBLE);
		loader = (ProgressBar) view.findViewById(R.id.loader);

		gridView = (GridView) view.findViewById(R.id.grid_view_album_select);

		hintLayout = (RelativeLayout) view.findViewById(R.id.hintMainVideoListLayout);
		fabDeleteAlbum= (ImageView) view.findViewById(R.id.fab_delete_album_video);

		showAddButtons();

		fabDeleteAlbum.setOnClickListener(new DeleteClickListener(VideoAlbumFragment.this));

		initAlbumListener();

		MainActivity.sortAlbumButton.setOnClickListener(new SortClickListener(this));

		MainActivity.selectAllButton.setOnClickListener(new SelectAllClickListener(this));

		MainActivity.addAlbumButton.setOnClickListener(new AddAlbumClickListener(this));


		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		albums = null;
		if (adapter!=null)
			adapter.release();
		gridView.setOnItemClickListener(null);
	}

	/*This is a call back method. It is called whenever user clicks on any option available
* in Action Bar*/
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
			grantResults) {
		if ((requestCode == 222 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			registerMediaObserver();
		} else {
			onStoragePermissionDenied();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		requestStoragePermissions();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mediaObserver != null) {
			cancelLoader();
			getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
			mediaObserver = null;
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}
	}

	/**
	 * The progress dialog is built in the constructor from the owner's activity, so the task must
	 * be created while the fragment is attached. The spinner shows in onPreExecute and is
	 * dismissed in onPostExecute.
	 */
	public class DeleteAlbumTask extends AsyncTask<Void, Void, Void> {
		final VideoAlbumFragment owner;
		ProgressDialog pd;

		public DeleteAlbumTask(VideoAlbumFragment videoAlbumFragment) {
			owner = videoAlbumFragment;
			pd = new ProgressDialog(owner.getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A snapshot of the albums selected when the task starts; later flag changes do not
			// affect it.
			ArrayList<Album> selectedAlbums = new ArrayList<>(owner.getSelectedAlbums());
			for (int j = 0; j < selectedAlbums.size(); j++) {
				String albumPath = selectedAlbums.get(j).folderPath;
				Log.e("FragmentPhoto", "onClick: " + albumPath);
				File albumFolder = new File(albumPath);
				// Only the album's videos among the direct children of the album folder are removed,
				// not the folder itself nor its other files. Each file's MediaStore row is deleted
				// by matching its path in _data.
				if (albumFolder.isDirectory()) {
					for (File f : albumFolder.listFiles()) {
						// Album.images holds the paths queryVideoPaths found for that bucket, so
						// files there that have no video row in the bucket are skipped.
						if (!selectedAlbums.get(j).images.contains(f.getPath())) {
							continue;
						}

						f.delete();
						owner.getActivity().getContentResolver().delete(MediaStore.Video.Media
								.EXTERNAL_CONTENT_URI, "_data=?", new String[]{f.getPath()});
						Log.e("FragmentPhoto", "onClick: " + albumFolder.getPath());
					}
				}

			}
			// Clears the selection state from the worker thread; onPostExecute then restores the
			// add buttons and redraws the existing adapter.
			owner.selectedCount=0;
			owner.selectionMode=false;
			owner.allSelected=false;

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			owner.showAddButtons();
			owner.adapter.notifyDataSetChanged();
			pd.dismiss();
			Toast.makeText(owner.getActivity(), "Sucsess", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Loading...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setIndeterminate(false);
			pd.show();
		}
	}

	/**
	 * Rebuilds the grid from whatever list it is given. Its adapter gets
	 * GalleryState.albumListener as its click callback, not the callback onAlbumsLoaded installs.
	 */
	class AlbumLoadListener implements ItemListCallback {
		final VideoAlbumFragment owner;

		AlbumLoadListener(VideoAlbumFragment fragment) {
			owner = fragment;
		}

		@Override
		public void onItemsReady(ArrayList<Album> albumList) {
			owner.updateEmptyState(albumList);
			owner.adapter = new AlbumGridAdapter2(owner.getActivity(), owner.getContext(), albumList);
			owner.adapter.setItemListener(GalleryState.albumListener);
			owner.gridView.setAdapter(owner.adapter);
			owner.loader.setVisibility(View.GONE);
			owner.gridView.setVisibility(View.VISIBLE);
			owner.updateGridColumns(owner.getResources().getConfiguration().orientation);
		}
	}

	class AddAlbumClickListener implements View.OnClickListener {
		final VideoAlbumFragment owner;

		AddAlbumClickListener(VideoAlbumFragment view) {
			owner = view;
		}

		@Override
		public void onClick(View view) {
			owner.showAddAlbumDialog();
		}
	}

	/**
 * Click listener for sort button on action bar
 */
class SortClickListener implements View.OnClickListener {
	final VideoAlbumFragment owner;

	SortClickListener(VideoAlbumFragment view) {
		owner = view;
	}

	@Override
	public void onClick(View view) {
  /*
   *
   * Shows the sorting options to user, to sort the items in grid.
   *
   * */
		new GallerySortDialog(owner.getActivity(), owner.albums,owner.albumListener).showSortDialog();
	}
}

	class DeleteClickListener implements View.OnClickListener {
		final VideoAlbumFragment owner;

		DeleteClickListener(VideoAlbumFragment view) {
			owner = view;
		}

		@Override
		public void onClick(View view) {
			owner.showDeleteDialog();
		}
	}

	/**
	 * Action of the rationale snackbar; it only asks for the permissions again.
	 */
	class PermissionClickListener implements View.OnClickListener {
		final VideoAlbumFragment owner;

		PermissionClickListener(VideoAlbumFragment view) {
			owner = view;
		}

		@Override
		public void onClick(View view) {
			owner.requestStoragePermissions();
		}
	}

	/**
	 * allSelected chooses the branch, so each press alternates between selecting every album and
	 * clearing all of them, and swaps the button icon to match.
	 */
	class SelectAllClickListener implements View.OnClickListener {
		final VideoAlbumFragment owner;

		SelectAllClickListener(VideoAlbumFragment view) {
			owner = view;
		}

		@Override
		public void onClick(View view) {
			if (owner.allSelected) {
				owner.deselectAll();
				MainActivity.selectAllButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.ic_unselected));
			} else {
				owner.selectAll();
				MainActivity.selectAllButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.ic_selected));
			}
		}
	}

	/**
	 * Makes one pass over every video row and keeps the first row of each bucket ID as that album:
	 * its file is the cover and its parent folder is folderPath. For example, rows A/1, A/2, B/3
	 * give album A with cover 1 and album B with cover 3. Each new bucket costs one more query,
	 * for its path list.
	 */
	private class LoadAlbumsRunnable implements Runnable {
		final VideoAlbumFragment owner;

		private LoadAlbumsRunnable(VideoAlbumFragment videoAlbumFragment) {
			owner = videoAlbumFragment;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// The spinner message is sent only when no adapter exists yet, so later reloads keep
			// the old grid visible until the new one is ready.
			if (owner.adapter == null) {
				owner.sendMessage(2001);
			}
			Cursor cursor = owner.getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.DATA},
					null, null, null);

			// A null cursor sends the failure message, which hides the spinner and shows the error
			// text.
			if (cursor == null) {
				owner.sendMessage(2005);
				return;
			}
			ArrayList<Album> albumsLocal = new ArrayList<>();
			ArrayList<String> bucketIds = new ArrayList<>();

			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Checked once per row, so an interrupt from cancelLoader ends the scan
					// without posting partial results.
					if (Thread.interrupted()) {
						cursor.close();
						return;
					}
					Album album = new Album();
					album.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
					if (!bucketIds.contains(album.bucketId)) {
						album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Video
								.VideoColumns.BUCKET_DISPLAY_NAME));
						album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						album.folderPath = owner.getParentPath(cursor.getString(cursor.getColumnIndexOrThrow
								(MediaStore.Video.Media.DATA)));
						album.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
						album.images = owner.queryVideoPaths("" + album.bucketId);
						albumsLocal.add(album);
						bucketIds.add(album.bucketId);
					}
				}
				cursor.close();
				Message msg = new Message();
				msg.what = 21;
				msg.obj = albumsLocal;
			}
			// The new albums are handed to the main thread by message 2002, which refills the
			// shared list there.
			if (owner.handler != null) {
				owner.handler.obtainMessage(2002, albumsLocal).sendToTarget();
			}
		}
	}
}
