/*
 * Robolectric tests that drive the app's start flow, home drawer, privacy policy screen and home
 * tabs as a user would, then check which screen, fragment, toast or title follows. `launch` builds
 * the splash screen from the package's launch intent and feeds back an answer to its permission
 * request. `open` confirms that a started intent targets the expected class before building that
 * activity. Time moves only when the main looper is idled, so each test idles it for set spans to
 * reach delays, fragment commits and drawer slides. `home`, `slide` and `pick` share the drawer
 * steps among the home tests.
 */
package fortune.gallery.newgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import fortune.gallery.newgallery.activity.ChangePassword;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.activity.PrivacyPolicyActivity;
import fortune.gallery.newgallery.activity.SecondActivity;
import fortune.gallery.newgallery.activity.SplashActivity;
import fortune.gallery.newgallery.hidden.AlbumSelectFragment;
import fortune.gallery.newgallery.hidden.HomeFragment;
import fortune.gallery.newgallery.hidden.PrivateFragment;
import fortune.gallery.newgallery.hidden.VideoAlbumFragment;
import fortune.gallery.newgallery.utils.PreferenceStore;

/** Launch, home drawer, privacy policy, home tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Before
    public void setUp() {
        // Mounts storage, points the app's storage folders at this test's storage and registers
        // the media provider under the media authority, so screens that query media find an empty
        // store, not one left over from an earlier test.
        TestSupport.registerMediaStore();
    }

    /** Starts the launcher screen and answers its permission request (code 201). */
    private SplashActivity launch(int answer) {
        // The splash is built from the package's own launch intent, so it starts the way the
        // launcher would start it.
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // `setup()` runs the splash's creation, which requests permissions; the request code
        // checked here is the one handed back below with the results.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        // Every requested permission gets the same answer: for two permissions and
        // `PERMISSION_DENIED` (-1), `results` is {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        // On a grant the application shadow also holds the permissions, so later permission checks
        // agree with the results passed in; a denial leaves them ungranted.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The shadow only records the request and shows no dialog, so the result callback is
        // called directly.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }


    /**
     * A wrong target fails here rather than building a screen the app never asked for. An intent
     * without a component throws, which also fails the test.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void launchGrantedLeadsThroughSecondScreenToHome() {
        // Nothing is open at 1900 ms and the second screen is open by 2100 ms, so the splash's
        // delay falls between the two.
        SplashActivity splash = launch(PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(TestSupport.nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SecondActivity second = open(SecondActivity.class, TestSupport.nextStarted(splash));
        assertTrue(splash.isFinishing());

        second.findViewById(R.id.btn_start).performClick();
        MainActivity main = open(MainActivity.class, TestSupport.nextStarted(second));
        // The home fragment is added by a transaction that commits only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);

        // A splash closed during its delay, as on rotation, opens nothing.
        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroyed before its delay ends; three seconds later, well past the delay, it must have
        // started nothing.
        closed.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(TestSupport.nextStarted(closed.get()));
    }

    @Test
    public void launchDeniedToastsAndCloses() {
        SplashActivity splash = launch(PackageManager.PERMISSION_DENIED);
        // A denial shows the toast and finishes the splash once the time has passed, with no next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(TestSupport.nextStarted(splash));
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the fragments that `MainActivity` adds at start commit before a test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Lets the drawer's slide run to its end: the host draws no frames here, so the drawer's
     * computeScroll is called as each frame would.
     */
    private static void slide(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Fifty steps of 20 ms give the slide one second of clock time, with one scroll step after
        // each.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static void pick(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the item's selection handler as a tap in the menu would, then lets the drawer
        // finish any slide that the handler starts.
        nav.getMenu().performIdentifierAction(item, 0);
        slide(main);
    }

    @Test
    public void homeDrawerOpensGoesHomeSharesAndBacksOut() {
        MainActivity main = home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.opendrawer).performClick();
        slide(main);
        // The drawer must be fully open before the pick, so the test can check that picking closes
        // it.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        pick(main, R.id.nav_home);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        assertEquals("Gallery", MainActivity.titleText.getText().toString());
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.opendrawer).performClick();
        slide(main);
        pick(main, R.id.nav_share);
        // Share goes through a chooser; the `ACTION_SEND` inside carries the `share_text` string
        // followed directly by the store link, with no separator.
        Intent chooser = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=fortune.gallery.newgallery",
                share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.opendrawer).performClick();
        slide(main);
        // With the drawer open, the first back only closes it and the activity stays; the second
        // back, with the drawer closed, finishes it.
        main.onBackPressed();
        slide(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void changePasswordNeedsAPinSetFirst() {
        MainActivity main = home();
        // With no PIN stored, the item shows a short toast and opens nothing.
        pick(main, R.id.nav_changepassword);
        assertEquals("Please Set The Password..!", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertNull(TestSupport.nextStarted(main));

        // What PinLock stores once the PIN is entered and confirmed.
        PreferenceStore store = new PreferenceStore(main);
        // Storing the four digits and setting `isLockStatus` to 1 is enough for the same item to
        // open `ChangePassword`.
        store.putStringList("currentPassword", new ArrayList<>(Arrays.asList("1", "2", "3", "4")));
        store.putInt("isLockStatus", 1);
        pick(main, R.id.nav_changepassword);
        open(ChangePassword.class, TestSupport.nextStarted(main));
    }

    @Test
    public void privacyPolicyLoadsOnlinePageOrOfflineAsset() {
        // The first load runs with the host's default active network, which counts as online, so
        // the web page is loaded.
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class).setup().get();
        second.findViewById(R.id.btn_privacy).performClick();
        Intent toPolicy = TestSupport.nextStarted(second);
        PrivacyPolicyActivity online = open(PrivacyPolicyActivity.class, toPolicy);
        assertEquals("https://policy.example/home", shadowOf((WebView) online.findViewById(R.id.webView1)).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same intent loads the bundled asset file instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PrivacyPolicyActivity offline = open(PrivacyPolicyActivity.class, toPolicy);
        assertEquals("file:///android_asset/Privacypolicy.html",
                shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void homeTabsSwapFragmentAndTitle() {
        MainActivity main = home();
        // The home fragment's inner container starts on the image albums tab.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof AlbumSelectFragment);

        // Each tab tap is followed by an idle so the fragment swap commits before the container
        // and the shared `titleText` are read.
        main.findViewById(R.id.ivvideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof VideoAlbumFragment);
        assertEquals("Videos", MainActivity.titleText.getText().toString());

        main.findViewById(R.id.ivprivate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof PrivateFragment);
        assertEquals("Private", MainActivity.titleText.getText().toString());

        main.findViewById(R.id.ivimg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof AlbumSelectFragment);
        assertEquals("Gallery", MainActivity.titleText.getText().toString());
    }
}
