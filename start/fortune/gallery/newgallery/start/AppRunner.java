/*
 * Drives the app in Robolectric the way a user would. start mounts storage (filled from the
 * optional media folder) and starts a recovery-mail server around run, which loops from the
 * launcher intent through each screen the app opens. For each screen, settle answers permission
 * requests and advances the main looper, snap writes the window and any new dialog to numbered
 * PNGs, and TestSupport.nextStarted yields the following screen. The fields answered, lastDialog
 * and lastToast persist across screens, so a request, dialog or toast that is still the latest one
 * is not reported twice.
 */
package fortune.gallery.newgallery.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.TestSupport;
import host.RecoveryMailServer;

/**
 * The start (`mvn -Pstart test [-Dmedia=folder]`): runs the app in Robolectric as a user would on a
 * phone. Launches the manifest's launcher, taps "Allow" on each permission request, waits out
 * delays, follows each screen the app opens, taps Start on the second screen, writes a PNG of
 * each screen under target/screens and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    private final File target = new File(System.getProperty("basedir", "."), "target");
    private final File screens = new File(target, "screens");
    /**
     * Counter behind the two-digit prefix of each PNG name, so a folder listing shows the pictures
     * in the order they were taken.
     */
    private int shots;
    private ShadowActivity.PermissionsRequest answered;
    private Dialog lastDialog;
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        // Must precede copyMedia, which writes into the storage this mounts and indexes into the
        // media store this registers.
        TestSupport.registerMediaStore();
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) {
            copyMedia(new File(media));
        }
        // A server that fails to start is reported, but the run goes on without it.
        RecoveryMailServer mail = null;
        try {
            mail = new RecoveryMailServer(new File(target, "outbox"));
            mail.start();
            say("The recovery-mail server is listening; mails go to " + mail.getOutbox() + ".");
        } catch (IOException e) {
            say("The recovery-mail server could not start (" + e.getMessage() + "); Forgot PIN will not reach it.");
        }
        screens.mkdirs();
        try {
            run();
        } finally {
            if (mail != null) {
                mail.stop();
            }
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            say("The manifest names no launcher screen; nothing to start.");
            return;
        }
        ActivityController<? extends Activity> current = null;
        boolean tappedStart = false;
        // Each pass opens one screen. The loop ends when a screen starts nothing more, or when it
        // starts an intent without a component.
        while (intent != null) {
            // An intent without a component names no class in the app, so there is nothing this
            // loop could build.
            if (intent.getComponent() == null) {
                say("The app asked for \"" + intent.getAction() + "\", which is outside the app; stopping here.");
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            say("Opening " + screen.getSimpleName() + ".");
            // Mirrors the lifecycle order on a device: the old screen is paused, setup takes the
            // new one through resume, then the old one is stopped. It is destroyed only if it
            // called finish, as SecondActivity does after Start.
            if (current != null) {
                current.pause();
            }
            ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, intent).setup();
            if (current != null) {
                current.stop();
                if (current.get().isFinishing()) {
                    current.destroy();
                }
            }
            current = next;
            Activity activity = current.get();
            settle(activity);
            snap(activity);
            intent = TestSupport.nextStarted(activity);
            View start = activity.findViewById(R.id.btn_start);
            // Start is tapped at most once, and only when the screen opened nothing by itself.
            // tappedStart stops a later screen that also has btn_start from being tapped again.
            if (intent == null && start != null && !tappedStart) {
                tappedStart = true;
                say("Tapping Start.");
                start.performClick();
                settle(activity);
                intent = TestSupport.nextStarted(activity);
            }
        }
        if (current != null) {
            Activity activity = current.get();
            say("Reached screen: " + activity.getClass().getSimpleName() + describe(activity)
                    + (activity.isFinishing() ? " (the app closed it)" : "") + ".");
        }
    }

    /** Lets time pass on the main thread (delays, background loads), answering permission requests. */
    private void settle(Activity activity) throws InterruptedException {
        // Six rounds of 500 ms looper time give 3000 ms of simulated time, which runs posted
        // delays up to that length. The 100 ms real sleep in each round gives background threads
        // time to post their results.
        for (int i = 0; i < 6; i++) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The shadow keeps returning its last request, so comparing against answered stops the
            // same request from being granted and delivered twice.
            if (request != null && request != answered) {
                answered = request;
                say("The app asks for " + Arrays.toString(request.requestedPermissions) + "; tapping Allow.");
                // Grants the permissions in the shadow application first, so later
                // checkSelfPermission calls see them granted; then delivers the result callback
                // the system would send.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        // Runs whatever the last round posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            say("The app shows the message \"" + ShadowToast.getTextOfLatestToast() + "\".");
        }
    }

    /** Writes what the screen shows (and a dialog over it, if one opened) as PNG. */
    private void snap(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        write(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can still return a dialog from an earlier screen. The lastDialog and
        // isShowing checks stop an old or dismissed dialog from being written again.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            write(dialog.getWindow().getDecorView(), name + "-dialog");
            say("A dialog is open over " + name + ".");
        }
    }

    private void write(View view, String name) throws IOException {
        // A view that was never laid out reports 0 by 0, which createBitmap rejects. It is
        // therefore measured and laid out at the display size: 360 by 640 dp at xhdpi gives 720 by
        // 1280 pixels.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // shots is incremented before use, so the first picture is 01-<ScreenName>.png.
        File png = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("Picture of the screen: " + png.getPath());
    }


    /** The fragments showing on a screen, in words. */
    private static String describe(Activity activity) {
        List<String> shown = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            // Null entries in the fragment list are skipped, and only fragments that are currently
            // visible are named.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    shown.add(fragment.getClass().getSimpleName());
                }
            }
        }
        // Returns an empty string when no fragment is visible, so the final line reads just
        // "Reached screen: Name.".
        return shown.isEmpty() ? "" : ", showing " + String.join(", ", shown);
    }

    /**
     * Copies the folder's files into the device's external storage as a phone's photos: each
     * sub-folder becomes an album, files lying in the folder itself go to an album named after it.
     * Every image and video is then indexed in the media store.
     */
    private void copyMedia(File folder) throws IOException {
        if (!folder.isDirectory()) {
            say("The media folder " + folder + " does not exist; starting with empty storage.");
            return;
        }
        File storage = Environment.getExternalStorageDirectory();
        int indexed = 0;
        File[] children = folder.listFiles();
        // listFiles gives no guaranteed order; sorting makes the copy and indexing order
        // repeatable. The isDirectory check above ensures the array is not null.
        Arrays.sort(children);
        for (File child : children) {
            // For example, with media=/photos holding Trips/a.jpg and b.png, the files go to
            // <storage>/Trips/a.jpg and <storage>/photos/b.png.
            indexed += copy(child, new File(storage, child.isDirectory() ? child.getName() : folder.getName() + "/" + child.getName()));
        }
        say("Copied " + folder + " into the device's storage; " + indexed + " pictures and videos indexed.");
    }

    /** Copies a file or folder tree to dest and indexes each file; returns how many were media. */
    private static int copy(File from, File dest) throws IOException {
        if (from.isDirectory()) {
            int indexed = 0;
            File[] children = from.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                indexed += copy(child, new File(dest, child.getName()));
            }
            return indexed;
        }
        // Creates the album folder on first use. The return value counts 1 only when index returns
        // a URI, which happens only for images and videos.
        dest.getParentFile().mkdirs();
        Files.copy(from.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return TestSupport.index(dest) != null ? 1 : 0;
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
