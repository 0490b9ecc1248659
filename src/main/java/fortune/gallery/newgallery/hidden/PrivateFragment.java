/*
 * Gates the hidden photo and video lists behind a four-digit PIN typed on an on-screen keypad.
 * onCreateView inflates the layout, binds the keypad views, picks one of three panels from the
 * stored lock status, and installs the photo and video child fragments behind two tabs. Each digit
 * tap goes from onClick to addDigit, which fills a dot and, on the fourth digit, calls
 * verifyPassword. A match sets the unlocked flag and status 2 and reveals the tabs; a mismatch
 * shakes, vibrates and resets the entry. onResume rereads the status so the panel is refreshed
 * after returning from the set-up or recovery screens.
 */
package fortune.gallery.newgallery.hidden;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.ForgetPassword;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.activity.PinLock;
import fortune.gallery.newgallery.utils.PreferenceStore;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PrivateFragment extends BaseFragment implements View.OnClickListener{
    private Fragment activeFragment = null;
    private Activity activity;
    private TabLayout tabs;
    private ViewPager pager;
    private PreferenceStore prefs;
    /**
     * Cached copy of the stored "isLockStatus" value; updateLockView overwrites it on every call
     * and may raise it from 1 to 2.
     */
    private int lockStatus = 0;
    /**
     * Set true only by a matching PIN in verifyPassword and never reset here, so it lasts for the
     * life of this fragment instance.
     */
    private boolean unlocked = false;

    private LinearLayout shakeLayout;
    private RelativeLayout hintLockLayout;
    private LinearLayout pinLockLayout;
    private RelativeLayout tabContainer;

    private TextView forgetPasswordText;
    private TextView hintText;
    private ImageView setSecurityImage;
    private TextView lockHintText;
    private Button pinDot1;
    private Button pinDot2;
    private Button pinDot3;
    private Button pinDot4;

    private ImageView digit1Image;
    private ImageView digit2Image;
    private ImageView digit3Image;
    private ImageView digit4Image;
    private ImageView digit5Image;
    private ImageView digit6Image;
    private ImageView digit7Image;
    private ImageView digit8Image;
    private ImageView digit9Image;
    private ImageView digit0Image;
    private ImageView clearImage;

    private Typeface typeface;
    /**
     * Digits entered so far as one-character strings in tap order; addDigit verifies as soon as
     * the count reaches four.
     */
    private ArrayList<String> enteredPin;
    private LinearLayout noPhotoLayout;

    private HideVideoFragment videosFragment;
    private HidePhotoFragment photosFragment;

    /**
     * Forwards tab selections to selectTab; unselect and reselect events are ignored, so tapping
     * the current tab again does not reload its fragment.
     */
    class TabListener implements TabLayout.OnTabSelectedListener {
        final PrivateFragment fragment;
        TabListener(PrivateFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            this.fragment.selectTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
    private void setupTabListener(){
        tabs.setOnTabSelectedListener(new TabListener(this));
    }
    /**
     * Position 0 is the Photos tab and 1 the Videos tab, matching the order in setupTabs; any
     * other position does nothing.
     */
    private void selectTab(int index){
        switch (index) {
            case 0:
                showFragment(this.photosFragment);
                break;
            case 1:
                showFragment(this.videosFragment);
                break;
        }
    }

    /**
     * The Photos tab is added already selected before the listener exists, so its fragment is
     * shown by the explicit showFragment call rather than by selectTab.
     */
    private void setupTabs(){
        photosFragment = new HidePhotoFragment();
        videosFragment = new HideVideoFragment();
        this.tabs.addTab(this.tabs.newTab().setText("Photos"), true);
        this.tabs.addTab(tabs.newTab().setText("Videos"));
        this.tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        // Must run after both tabs are added, because it walks only the tab views that exist at
        // that moment.
        applyTypeface(tabs);

        showFragment(photosFragment);
    }
    /**
     * TabLayout's first child is the strip holding one view per tab; with two tabs the outer loop
     * runs twice and styles every TextView directly inside each tab view.
     */
    private void applyTypeface(TabLayout tabLayout){
        ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for(int j =0 ; j < tabsCount; j++){
            ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for(int i = 0; i < tabChildCount; i++){
                View tabChild = vgTab.getChildAt(i);
                if(tabChild instanceof TextView){
                    ((TextView)tabChild).setTypeface(this.typeface);
                }
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity for later use.
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
    public PrivateFragment(){}

    /**
     * Needs the typeface created first in onCreateView, since it applies it to the hint, lock-hint
     * and forgot-password texts; every bound control sends its clicks to this fragment's onClick.
     */
    private void bindViews(View view){
        shakeLayout = view.findViewById(R.id.layoutShakeAnimation);
        noPhotoLayout = view.findViewById(R.id.noPhotoAvailableLayout);
        hintLockLayout = view.findViewById(R.id.layoutHintLockView);
        pinLockLayout = view.findViewById(R.id.pinLockViewLayout);
        tabContainer = view.findViewById(R.id.tabLayout);

        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tab);
        pinLockLayout = view.findViewById(R.id.pinLockViewLayout);
        hintText = view.findViewById(R.id.txtHintTextPassword);
        hintText.setTypeface(typeface);


        setSecurityImage = view.findViewById(R.id.ivSetSecurity);
        lockHintText = view.findViewById(R.id.lock_hint_text);
        lockHintText.setTypeface(typeface);

        pinDot1 = view.findViewById(R.id.hidePin1);
        pinDot2 = view.findViewById(R.id.hidePin2);
        pinDot3 = view.findViewById(R.id.hidePin3);
        pinDot4 = view.findViewById(R.id.hidePin4);

        digit1Image = view.findViewById(R.id.iv_1);
        digit2Image = view.findViewById(R.id.iv_2);
        digit3Image = view.findViewById(R.id.iv_3);
        digit4Image = view.findViewById(R.id.iv_4);
        digit5Image = view.findViewById(R.id.iv_5);
        digit6Image = view.findViewById(R.id.iv_6);
        digit7Image = view.findViewById(R.id.iv_7);
        digit8Image = view.findViewById(R.id.iv_8);
        digit9Image = view.findViewById(R.id.iv_9);
        digit0Image = view.findViewById(R.id.iv_0);
        clearImage = view.findViewById(R.id.iv_clear);

        forgetPasswordText = view.findViewById(R.id.btnForgetPassword);
        forgetPasswordText.setTypeface(typeface);

        setSecurityImage.setOnClickListener(this);
        pinDot1.setOnClickListener(this);
        pinDot2.setOnClickListener(this);
        pinDot3.setOnClickListener(this);
        pinDot4.setOnClickListener(this);
        digit1Image.setOnClickListener(this);
        digit2Image.setOnClickListener(this);
        digit3Image.setOnClickListener(this);
        digit4Image.setOnClickListener(this);
        digit5Image.setOnClickListener(this);
        digit6Image.setOnClickListener(this);
        digit7Image.setOnClickListener(this);
        digit8Image.setOnClickListener(this);
        digit9Image.setOnClickListener(this);
        digit0Image.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
    }

    // Lock status 0 shows the set-up hint, 1 the PIN pad, 2 the hidden content tabs.
    private void updateLockView() {
        // Reread on each call so values written by other screens, such as the PIN set-up screen,
        // take effect.
        lockStatus = prefs.getInt("isLockStatus", 0);
        // A stored 1 after a successful unlock here is treated as 2, so the tabs stay visible even
        // when the stored value goes back to 1.
        if (lockStatus == 1 && unlocked) {
            lockStatus = 2;
        }
        // An exception from the views is printed and swallowed, leaving the panels as they were;
        // statuses other than 0, 1 and 2 change nothing.
        try {
            if (lockStatus == 0) {
                this.tabContainer.setVisibility(View.GONE);
                this.pinLockLayout.setVisibility(View.GONE);
                this.hintLockLayout.setVisibility(View.VISIBLE);
            }else if(lockStatus == 1) {
                this.tabContainer.setVisibility(View.GONE);
                this.hintLockLayout.setVisibility(View.GONE);
                this.pinLockLayout.setVisibility(View.VISIBLE);
            }else if(lockStatus == 2){
                this.hintLockLayout.setVisibility(View.GONE);
                this.pinLockLayout.setVisibility(View.GONE);
                this.tabContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Uses static buttons on MainActivity, which must already be assigned when this view is
     * created or the call throws a NullPointerException.
     */
    private void showMainIcons(){
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    /**
     * Example: taps 7 then 3 give ["7","3"] and fill the first two dots; the fourth tap fills the
     * last dot and verifies at once, with no separate confirm key.
     */
    private void addDigit(String value){
        enteredPin.add(value);
        if (enteredPin.size() == 1) {
            this.pinDot1.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPin.size() == 2) {
            this.pinDot2.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPin.size() == 3) {
            this.pinDot3.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPin.size() == 4) {
            this.pinDot4.setBackground(getResources().getDrawable(R.drawable.fill_password));
            verifyPassword();
        }
    }

    /**
     * Empties the dot matching the current count, then drops the last digit; with ["7","3"] the
     * second dot clears and the list becomes ["7"]. On an empty list only the hint text is reset.
     */
    private void removeDigit(){
        if (enteredPin.size() == 0) {
            this.hintText.setText("Enter Password.");
            enteredPin.clear();
        } else {
            if (enteredPin.size() == 1) {
                this.pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
            } else if (enteredPin.size() == 2) {
                this.pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
            } else if (enteredPin.size() == 3) {
                this.pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
            } else if (enteredPin.size() == 4) {
                this.pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
            } else {
                // A count above four leaves the list untouched.
                return;
            }
            enteredPin.remove(enteredPin.size() - 1);
        }
    }

    private void openForgetPassword(){
        startActivity(new Intent(getActivity(), ForgetPassword.class));
    }

    private void verifyPassword(){
        // ArrayList.equals compares size and each element in order, so the stored list must hold
        // the same digit strings in the same sequence.
        if (enteredPin.equals(this.prefs.getStringList("currentPassword"))) {
            this.unlocked = true;
            // Status 2 is what the vault's toolbar actions wait for; MainActivity sets it back to 1.
            this.prefs.putInt("isLockStatus", 2);
            updateLockView();
        } else {
            Toast.makeText(getActivity(), "Invalid Password.", Toast.LENGTH_SHORT).show();
            this.hintText.setText("Enter Password.");
            this.shakeLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
            ((Vibrator) getActivity().getSystemService("vibrator")).vibrate(800);
            // Clearing the list and emptying all four dots returns the keypad to its starting
            // state for a new try.
            enteredPin.clear();
            this.pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
            this.pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
            this.pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
            this.pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
        }
    }
    public static PrivateFragment newInstance(){
        return new PrivateFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the typeface and prefs must exist before bindViews and updateLockView,
        // the views must be bound before the panel and tabs are set up, and the tab listener is
        // attached last.
        final View view = inflater.inflate(R.layout.fragment_private_test, container, false);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        prefs = new PreferenceStore(getActivity());
        // Recomputed straight away by updateLockView, which also applies the unlocked promotion.
        lockStatus = prefs.getInt("isLockStatus", 0);
        bindViews(view);
        enteredPin = new ArrayList<>();

        showMainIcons();
        updateLockView();
        setupTabs();
        setupTabListener();
        return view;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the four PIN dots are registered as listeners but
        // have no case, so their clicks fall to default.
        switch (v.getId()) {
            case R.id.ivSetSecurity:
                // After the PIN set-up screen closes, onResume rereads the status, so a newly
                // saved PIN switches the hint panel to the keypad.
                startActivity(new Intent(getActivity(), PinLock.class));
                break;
            case R.id.btnForgetPassword:
                openForgetPassword();
                break;
            case R.id.iv_1:
                addDigit("1");
                break;
            case R.id.iv_2:
                addDigit("2");
                break;
            case R.id.iv_3:
                addDigit("3");
                break;
            case R.id.iv_4:
                addDigit("4");
                break;
            case R.id.iv_5:
                addDigit("5");
                break;
            case R.id.iv_6:
                addDigit("6");
                break;
            case R.id.iv_7:
                addDigit("7");
                break;
            case R.id.iv_8:
                addDigit("8");
                break;
            case R.id.iv_9:
                addDigit("9");
                break;
            case R.id.iv_0:
                addDigit("0");
                break;
            case R.id.iv_clear:
                removeDigit();
                break;
            default:
                break;
        }
    }
    /**
     * Resets MainActivity's select-all icon to unselected, then swaps the given fragment into
     * private_frame_layout through the host activity's fragment manager; commit schedules the swap
     * rather than running it at once.
     */
    public void showFragment(Fragment fragment){
        MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.private_frame_layout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        // Runs again after returning from the PIN set-up or forgot-password screens, so the panel
        // follows any status they stored.
        super.onResume();
        Log.e("FragmentPrivate","onResume: ");
        updateLockView();
    }

    @Override
    public void onStart() {
        // Only logs; all lock-state refreshing happens in onResume.
        super.onStart();
        Log.e("FragmentPrivate","onStart: ");
    }
}
