/*
 * Robolectric tests drive the private vault of MainActivity through its own screens: setting,
 * changing and recovering the PIN, unlocking, and the photo and video grids with their sort,
 * share, set-as, edit, delete, move, unhide and add-album actions. Each test first seeds settings
 * through PreferenceStore (storePin, hide) and media through TestSupport, then opens the vault
 * with openVault and enters digits with tap, and finally checks toasts, started intents, files on
 * disk, media store rows and the oldPath list. The main field is built lazily once per test and
 * shared by every helper, and the static MainActivity buttons are used only after it exists. Work
 * that runs on background threads is awaited with waitFor, which keeps draining the main looper.
 */
package fortune.gallery.newgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import fortune.gallery.newgallery.activity.AllImageActivity;
import fortune.gallery.newgallery.activity.AllVideoActivity;
import fortune.gallery.newgallery.activity.ChangePassword;
import fortune.gallery.newgallery.activity.EditActivity;
import fortune.gallery.newgallery.activity.ForgetPassword;
import fortune.gallery.newgallery.activity.ImageEditor;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.activity.PinLock;
import fortune.gallery.newgallery.activity.VideoEditor;
import fortune.gallery.newgallery.hidden.HidePhotoFragment;
import fortune.gallery.newgallery.hidden.HideVideoFragment;
import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.model.VideoItem;
import fortune.gallery.newgallery.utils.PreferenceStore;
import fortune.gallery.newgallery.utils.StoragePaths;
import host.RecoveryMailServer;

/** The private vault, reached from the home screen's Private button. */
@RunWith(RobolectricTestRunner.class)
public class PrivateVaultTest {

    /**
     * PIN pad key ids indexed by digit, so tap maps the character '7' to KEYS[7], that is
     * R.id.iv_7; a non-digit character would index outside this array.
     */
    private static final int[] KEYS = {R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4,
            R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8, R.id.iv_9};

    /**
     * Application context, used for the content resolver, string resources and system services.
     */
    private Context app;
    /**
     * Tests write through it to seed state and read through it to check the keys the screens leave
     * behind, such as currentPassword, isLockStatus and oldPath.
     */
    private PreferenceStore prefs;
    /**
     * Null at the start of each test, since JUnit makes a new instance per test method; openVault
     * builds it once and later calls reuse the same activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before any test adds media, so every TestSupport.addMedia call and media store
        // query finds the provider in place.
        TestSupport.registerMediaStore();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
    }

    @Test
    public void setPinFromVault() {
        // The first PIN entry switches the hint to the confirm prompt, and an equal second entry
        // completes the lock and reveals the security question form.
        PinLock pin = openPinLock();
        tap(pin, "1234");
        assertEquals("Confirm Password.", text(pin, R.id.txtHintTextPassword));
        tap(pin, "1234");
        assertEquals("Complete set Lock", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("isLockStatus", 0));
        assertEquals(View.VISIBLE, pin.findViewById(R.id.layoutSecurityQuestion).getVisibility());
        type(pin, R.id.edit_security_question, "First pet?");
        type(pin, R.id.edit_security_answer, "Rex");
        type(pin, R.id.edit_security_email, "me@example.org");
        // Saving the question, answer and mail is what finishes PinLock; the PIN checks below read
        // only what was stored by then.
        pin.findViewById(R.id.btnSaveSecurity).performClick();

        assertTrue(pin.isFinishing());
        // The PIN is kept as a list of one-character strings, so 1234 is stored as 1, 2, 3, 4.
        assertEquals(Arrays.asList("1", "2", "3", "4"), prefs.getStringList("currentPassword"));
        assertEquals("First pet?", prefs.getString("question"));
        assertEquals("Rex", prefs.getString("questionanswer"));
        assertEquals("me@example.org", prefs.getString("email"));
        // Back in the vault, the PIN pad now asks for the PIN.
        assertEquals(View.VISIBLE, openVault().findViewById(R.id.pinLockViewLayout).getVisibility());
    }

    // A mismatched confirmation shakes and restarts; clear keeps the first entry.
    @Test
    public void mismatchedConfirmationRestarts() {
        // Starts from a fresh vault with no stored PIN, so the screen asks for a new PIN first.
        PinLock pin = openPinLock();
        tap(pin, "1234");
        tap(pin, "5678");
        assertEquals("No match Password.", ShadowToast.getTextOfLatestToast());
        assertEquals("Add New Password.", text(pin, R.id.txtHintTextPassword));
        // A failed confirmation leaves isLockStatus at its default of 0 and keeps the screen open.
        assertEquals(0, prefs.getInt("isLockStatus", 0));
        assertFalse(pin.isFinishing());

        // 4321 becomes the new first entry; the single 9 starts a confirmation, and the clear
        // removes it before 4321 is typed again.
        tap(pin, "4321");
        tap(pin, "9");
        pin.findViewById(R.id.iv_clear).performClick();
        tap(pin, "4321");
        assertEquals("Complete set Lock", ShadowToast.getTextOfLatestToast());
        // The stored 4, 3, 2, 1 holds neither the stray 9 nor the mismatched 5678.
        assertEquals(Arrays.asList("4", "3", "2", "1"), prefs.getStringList("currentPassword"));
    }

    @Test
    public void unlockOpensPhotosAndVideos() {
        // The PIN must be stored before the vault opens, or the pad would offer to set one instead
        // of asking for it.
        storePin();
        openVault();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pinLockViewLayout).getVisibility());
        tap(main, "1234");
        // Lets the fragment transaction started by the unlock commit before the tab layout and
        // fragments are checked.
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
        assertTrue(shown(HidePhotoFragment.class));
        // The toolbar actions see the vault unlocked.
        MainActivity.sortAlbumButton.performClick();
        // No hidden files were seeded, so the sort action answers with its empty-state toast
        // instead of a dialog.
        assertEquals("No Photos Found!!", ShadowToast.getTextOfLatestToast());
        TabLayout tabs = main.findViewById(R.id.tab);
        // Tab index 1 holds the videos; the idle that follows commits the switch before shown is
        // asked.
        tabs.getTabAt(1).select();
        idle();
        assertTrue(shown(HideVideoFragment.class));
    }

    // A wrong PIN keeps the vault shut.
    @Test
    public void wrongPinIsRefused() {
        storePin();
        openVault();
        // A full four-digit entry that differs from the stored 1234 is refused.
        tap(main, "9999");
        assertEquals("Invalid Password.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pinLockViewLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabLayout).getVisibility());
        // Toolbar actions check the lock too: select all while locked only asks for the passcode.
        MainActivity.selectAllButton.performClick();
        assertEquals("Please Enter Passcode!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenPhotosViewSortShareSetAsEdit() throws IOException {
        // Two hidden photos, each with an oldPath record, give the grid two cells.
        hide("Camera", "a.jpg", true);
        hide("Camera", "b.jpg", true);
        unlock();
        GridView grid = main.findViewById(R.id.grid_view_private_photo_album);
        assertEquals(2, grid.getAdapter().getCount());

        // In the default order a.jpg comes first, and a plain tap opens it in ImageEditor with its
        // hidden path as imagePath.
        cell(grid, 0).performClick();
        // getNextStartedActivity consumes the intent, so each later call sees only newer launches.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), view.getComponent().getClassName());
        assertEquals(hidden("a.jpg").getPath(), view.getStringExtra("imagePath"));

        // By name, descending: b.jpg now leads.
        sortBy(R.id.name, R.id.descending);
        // The grid is looked up again after each sort rather than kept from before.
        grid = main.findViewById(R.id.grid_view_private_photo_album);
        assertEquals("b.jpg", ((ImageItem) grid.getAdapter().getItem(0)).name);
        // By date, ascending: the older b.jpg comes first.
        assertTrue(hidden("b.jpg").setLastModified(1_000_000L) && hidden("a.jpg").setLastModified(2_000_000L));
        sortBy(R.id.lastmodified, R.id.ascending);
        grid = main.findViewById(R.id.grid_view_private_photo_album);
        assertEquals("b.jpg", ((ImageItem) grid.getAdapter().getItem(0)).name);

        // Select all marks both items as selected in the adapter.
        MainActivity.selectAllButton.performClick();
        assertTrue(((ImageItem) grid.getAdapter().getItem(0)).selected && ((ImageItem) grid.getAdapter().getItem(1)).selected);
        // Sharing wraps a multiple-stream intent in a chooser; the inner intent carries both
        // selected files.
        main.findViewById(R.id.share_ic).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(2, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Edit needs exactly one selection; with two selected it only shows a toast.
        main.findViewById(R.id.edit_ic).performClick();
        assertEquals("Select Single Image.", ShadowToast.getTextOfLatestToast());

        cell(grid, 0).performClick();   // in selection, a tap deselects b.jpg
        // With one item left selected, set-as starts an ATTACH_DATA intent and edit opens
        // EditActivity.
        main.findViewById(R.id.setWallpaper_ic).performClick();
        Intent setAs = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        main.findViewById(R.id.edit_ic).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void hiddenPhotosDeleteMoveAddAlbum() throws IOException {
        hide("Camera", "a.jpg", true);
        hide("Camera", "b.jpg", true);
        // The Trip album is added as ordinary media, and hide removed the Camera rows, so Trip is
        // the only album the move dialog lists.
        File trip = TestSupport.addMedia("Trip", "t.jpg", Color.GREEN);
        unlock();
        GridView grid = main.findViewById(R.id.grid_view_private_photo_album);

        // The long press is handled and starts a selection holding a.jpg alone.
        assertTrue(cell(grid, 0).performLongClick());
        main.findViewById(R.id.delete_ic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        idle();
        assertFalse(hidden("a.jpg").exists());
        // Deleting a.jpg also drops its record, leaving one oldPath entry out of two.
        assertEquals(1, prefs.getStringList("oldPath").size());
        // The bottom action bar closes once the delete ends the selection.
        assertEquals(View.GONE, main.findViewById(R.id.bottomControlLayout).getVisibility());

        grid = main.findViewById(R.id.grid_view_private_photo_album);
        assertEquals(1, grid.getAdapter().getCount());
        cell(grid, 0).performLongClick();
        main.findViewById(R.id.move_ic).performClick();
        GridView albums = ShadowDialog.getLatestDialog().findViewById(R.id.albumGridView);
        assertEquals(1, albums.getAdapter().getCount());   // the one album left in the media store
        // Picks Trip, which opens the paste dialog over that album's pictures.
        albums.performItemClick(null, 0, 0);
        Dialog paste = ShadowDialog.getLatestDialog();
        // A tap in the target album opens the picture the album shows, and keeps the selection.
        ((GridView) paste.findViewById(R.id.albumGridView)).performItemClick(null, 0, 0);
        assertEquals(trip.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("imagePath"));
        // Paste moves b.jpg into Trip under its own name on a background thread, hence the
        // waitFor.
        paste.findViewById(R.id.btnPaste).performClick();
        File moved = new File(trip.getParentFile(), "b.jpg");
        waitFor(moved::exists);
        assertFalse(hidden("b.jpg").exists());
        // The moved file gets a media store row at its new path, and its oldPath record is
        // removed.
        assertNotNull(mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, moved));
        assertTrue(prefs.getStringList("oldPath").isEmpty());

        // The add-album action from the photo tab opens AllImageActivity with a path made of the
        // external storage root, the typed name and a trailing slash, as in /Holiday/.
        MainActivity.addAlbumButton.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        type(add, R.id.edit1, "Holiday");
        add.findViewById(R.id.btnDoneAlbum).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AllImageActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(Environment.getExternalStorageDirectory() + "/Holiday/", album.getStringExtra("albumPath"));
    }

    // Unhide returns a photo to its original folder, made again if gone, or to the app folder when unknown.
    @Test
    public void unhideReturnsPhotosToTheirFolders() throws IOException {
        // hide returns the file's pre-hide path, which is where a recorded photo is expected to
        // come back.
        File original = hide("Camera", "a.jpg", true);
        // b.jpg has no oldPath record, so its origin is unknown and it is expected in the app
        // folder instead.
        hide("Camera", "b.jpg", false);
        // Deleting a directory succeeds only when it is empty, which holds once both photos have
        // moved into the vault.
        assertTrue(original.getParentFile().delete());   // the original folder is gone, and comes back
        unlock();
        MainActivity.selectAllButton.performClick();
        main.findViewById(R.id.btnImageUnloackButton).performClick();
        // The unhide confirmation uses the same button id as the delete confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        // The app folder is named after the app_name string under the external storage root.
        File appFolderCopy = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/b.jpg");
        waitFor(() -> original.exists() && appFolderCopy.exists());

        assertFalse(hidden("a.jpg").exists() || hidden("b.jpg").exists());
        assertNotNull(mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, original));
        assertNotNull(mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, appFolderCopy));
        assertTrue(prefs.getStringList("oldPath").isEmpty());
        // The grid empties once both photos have left the vault.
        waitFor(() -> ((GridView) main.findViewById(R.id.grid_view_private_photo_album)).getAdapter().getCount() == 0);
    }

    // Unhide keeps a photo it cannot put back, hidden and with its record.
    @Test
    public void unhideKeepsPhotosItCannotPutBack() throws IOException {
        File original = hide("Camera", "a.jpg", true);
        hide("Camera", "b.jpg", false);
        unlock();
        // Files now stand where the original folder and the app folder would be.
        assertTrue(original.getParentFile().delete() && original.getParentFile().createNewFile());
        // A plain file also blocks the app folder, so b.jpg, which has no record, has nowhere to
        // go either.
        assertTrue(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).createNewFile());
        MainActivity.selectAllButton.performClick();
        main.findViewById(R.id.btnImageUnloackButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        // Taken right after the confirmation, this is the progress dialog of the background
        // unhide; its closing marks the end of the work.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        assertTrue(hidden("a.jpg").exists() && hidden("b.jpg").exists());
        // a.jpg keeps its record; b.jpg never had one, so the list holds a single path.
        assertEquals(Arrays.asList(original.getPath()), prefs.getStringList("oldPath"));
    }

    // A move keeps the album's own file of the same name, and a photo it cannot move stays hidden with its record.
    @Test
    public void moveKeepsSameNamedAlbumFileAndPhotosItCannotMove() throws IOException {
        // A recorded hidden photo that shares its name with Trip's own t.jpg.
        hide("Camera", "t.jpg", true);
        File trip = TestSupport.addMedia("Trip", "t.jpg", Color.GREEN);
        // Trip's bytes are read before any move so that any overwrite would show.
        byte[] tripBytes = Files.readAllBytes(trip.toPath());
        File gone = TestSupport.addMedia("Gone", "g.jpg", Color.BLUE);
        // The Gone album's file and folder are deleted while its media store row stays, so the
        // dialog still offers an album that cannot be written to.
        assertTrue(gone.delete() && gone.getParentFile().delete());   // the media store still lists the album
        unlock();

        moveFirstTo("Gone");
        waitFor(() -> "Error while copying Image".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hidden("t.jpg").exists());
        // The failed move keeps the photo in the vault and its oldPath record.
        assertEquals(1, prefs.getStringList("oldPath").size());

        moveFirstTo("Trip");
        waitFor(() -> !hidden("t.jpg").exists());
        // Trip's own t.jpg keeps its bytes, and the folder holds two entries: that file and the
        // moved photo beside it.
        assertTrue(Arrays.equals(tripBytes, Files.readAllBytes(trip.toPath())));
        assertEquals(2, trip.getParentFile().list().length);
    }

    @Test
    public void hiddenVideosPlaySortUnhideAddAlbum() throws IOException {
        // Same seeding as the photo unhide test: a recorded a.mp4 whose folder is then removed,
        // and an unrecorded b.mp4.
        File original = hide("Movies", "a.mp4", true);
        hide("Movies", "b.mp4", false);
        assertTrue(original.getParentFile().delete());
        unlock();
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        idle();
        GridView grid = main.findViewById(R.id.grid_view_private_video_album);
        assertEquals(2, grid.getAdapter().getCount());

        // A plain tap on a video opens VideoEditor, with the hidden path passed under the
        // imagePath key.
        cell(grid, 0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), play.getComponent().getClassName());
        assertEquals(hidden("a.mp4").getPath(), play.getStringExtra("imagePath"));

        sortBy(R.id.name, R.id.descending);
        grid = main.findViewById(R.id.grid_view_private_video_album);
        assertEquals("b.mp4", ((VideoItem) grid.getAdapter().getItem(0)).name);
        assertTrue(hidden("b.mp4").setLastModified(1_000_000L) && hidden("a.mp4").setLastModified(2_000_000L));
        sortBy(R.id.lastmodified, R.id.ascending);
        grid = main.findViewById(R.id.grid_view_private_video_album);
        assertEquals("b.mp4", ((VideoItem) grid.getAdapter().getItem(0)).name);

        assertTrue(cell(grid, 0).performLongClick());   // selects alone: the tap does not follow
        // Select all adds b.mp4 to the selection that the long press started, so the unhide covers
        // both files.
        MainActivity.selectAllButton.performClick();
        main.findViewById(R.id.btnVideoUnloackButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        File appFolderCopy = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/b.mp4");
        // As with photos, a.mp4 returns to its remade Movies folder and b.mp4 goes to the app
        // folder.
        waitFor(() -> original.exists() && appFolderCopy.exists());
        assertFalse(hidden("a.mp4").exists() || hidden("b.mp4").exists());
        assertNotNull(mediaRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, original));
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"date_added"}, "_data=?", new String[]{original.getPath()}, null)) {
            // A date_added stored in milliseconds would be about 1000 times the current time in
            // seconds, so it would fail this check.
            assertTrue(c.moveToFirst() && c.getLong(0) <= System.currentTimeMillis() / 1000);   // in seconds
        }

        // From the video tab, add album opens AllVideoActivity instead of AllImageActivity.
        MainActivity.addAlbumButton.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        type(add, R.id.edit1, "Clips");
        add.findViewById(R.id.btnDoneAlbum).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AllVideoActivity.class.getName(), album.getComponent().getClassName());
    }

    // After an unhide, selecting and clearing a video ends the selection, so a tap plays again.
    @Test
    public void videoSelectionEndsAfterUnhide() throws IOException {
        // Both videos are recorded, so the unhide below can put a.mp4 back in its folder.
        hide("Movies", "a.mp4", true);
        hide("Movies", "b.mp4", true);
        unlock();
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        idle();
        // The long press selects a.mp4 alone, so only that file is unhidden.
        cell(main.findViewById(R.id.grid_view_private_video_album), 0).performLongClick();
        main.findViewById(R.id.btnVideoUnloackButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        // One video is left once the background unhide has finished and the grid reloads.
        waitFor(() -> ((GridView) main.findViewById(R.id.grid_view_private_video_album)).getAdapter().getCount() == 1);

        GridView grid = main.findViewById(R.id.grid_view_private_video_album);
        // A long press followed by a tap on the same cell selects and then deselects b.mp4, which
        // ends the selection, so the next tap plays the video.
        cell(grid, 0).performLongClick();
        cell(grid, 0).performClick();   // clears it again
        cell(grid, 0).performClick();
        assertEquals(VideoEditor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePinFromDrawer() {
        storePin();
        // The drawer belongs to the home screen, so the activity is built directly without opening
        // the vault.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_changepassword, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), intent.getComponent().getClassName());
        // ChangePassword is built from the started intent so it gets whatever extras MainActivity
        // put in it.
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
        change.findViewById(R.id.iv_clear).performClick();   // nothing to clear yet: still the old PIN
        assertEquals("Enter old Password.", text(change, R.id.txtHintTextPassword));
        // The old PIN must match the stored 1234 before a new one is asked for.
        tap(change, "1234");
        assertEquals("Add New Password.", text(change, R.id.txtHintTextPassword));
        // 5, 6, 9, then a clear leaves 5, 6, and 7, 8 complete the four digits 5678, which moves
        // the screen to the confirm step.
        tap(change, "569");
        change.findViewById(R.id.iv_clear).performClick();   // drops the 9
        tap(change, "78");
        assertEquals("Confirm Password.", text(change, R.id.txtHintTextPassword));
        // A confirmation equal to 5678 stores the new PIN and closes the screen.
        tap(change, "5678");
        assertEquals("Sucsess", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals(Arrays.asList("5", "6", "7", "8"), prefs.getStringList("currentPassword"));
    }

    @Test
    public void forgotPinMailsThePin() throws Exception {
        storePin();
        // The test reads the sent mail as the single file the server leaves in this temporary
        // directory.
        File outbox = Files.createTempDirectory("outbox").toFile();
        RecoveryMailServer server = new RecoveryMailServer(outbox);
        server.start();
        try {
            ForgetPassword forget = openForgetPassword();
            assertEquals("First pet?", text(forget, R.id.edit_security_question));
            type(forget, R.id.edit_security_answer, "Rex");
            forget.findViewById(R.id.btnSubmitForgetPassword).performClick();
            // Sending runs off the main thread, so the test waits until the mail file exists, the
            // screen is finishing and a toast has shown.
            waitFor(() -> outbox.list().length == 1 && forget.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Check your email.", ShadowToast.getTextOfLatestToast());
            String mail = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), StandardCharsets.UTF_8);
            // The mail text is the failure message, so a mismatch shows what was actually sent.
            assertTrue(mail, mail.startsWith("To: me@example.org") && mail.contains("Your PIN is: 1234"));
        } finally {
            // Stopped in finally so the server ends even when an assertion fails.
            server.stop();
        }
    }

    // Forgot PIN's empty, wrong and offline answers.
    @Test
    public void forgotPinRefusesEmptyWrongAndOffline() {
        storePin();
        ForgetPassword forget = openForgetPassword();
        // No answer typed yet, so the screen asks for one.
        forget.findViewById(R.id.btnSubmitForgetPassword).performClick();
        assertEquals("Enter Answer.", ShadowToast.getTextOfLatestToast());
        // Max differs from the stored answer Rex.
        type(forget, R.id.edit_security_answer, "Max");
        forget.findViewById(R.id.btnSubmitForgetPassword).performClick();
        assertEquals("Invalid Answer.", ShadowToast.getTextOfLatestToast());

        // Online, but no mail service answers: the failure is told and the screen stays.
        type(forget, R.id.edit_security_answer, "Rex");
        forget.findViewById(R.id.btnSubmitForgetPassword).performClick();
        waitFor(() -> "Email not sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("Check your email."));
        assertFalse(forget.isFinishing());

        // Removing the active network makes the screen see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(forget, R.id.edit_security_answer, "Rex");
        forget.findViewById(R.id.btnSubmitForgetPassword).performClick();
        // The connection check comes before any send, so the toast is expected at once, without
        // waiting.
        assertEquals("No Internet Connected.", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        assertFalse(ShadowToast.showedToast("Check your email."));
    }

    // ---- the steps a user takes ----

    /** Home screen, then its Private button. */
    private MainActivity openVault() {
        // Built only once; a second call reuses the activity and only taps Private again.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Drains the main looper so work posted during setup has run before the Private button is
        // tapped.
        idle();
        main.findViewById(R.id.ivprivate).performClick();
        idle();
        return main;
    }

    /** Long press on the first hidden photo, Move, the named album, Paste. */
    private void moveFirstTo(String album) {
        // The long press selects the first hidden photo before Move is offered.
        cell(main.findViewById(R.id.grid_view_private_photo_album), 0).performLongClick();
        main.findViewById(R.id.move_ic).performClick();
        GridView albums = ShadowDialog.getLatestDialog().findViewById(R.id.albumGridView);
        // Each album row is built through the adapter and matched by the name it shows; with no
        // match nothing is clicked and Paste goes to whatever dialog is showing last.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            View row = albums.getAdapter().getView(i, null, albums);
            if (album.equals(((TextView) row.findViewById(R.id.text_view_album_name)).getText().toString())) {
                albums.performItemClick(null, i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaste).performClick();
    }

    /**
     * The security button on the vault screen starts PinLock, and the test builds that screen from
     * the same intent.
     */
    private PinLock openPinLock() {
        openVault().findViewById(R.id.ivSetSecurity).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PinLock.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PinLock.class, intent).setup().get();
    }

    /**
     * Forgot-PIN is reached the same way, from its button on the vault screen.
     */
    private ForgetPassword openForgetPassword() {
        openVault().findViewById(R.id.btnForgetPassword).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ForgetPassword.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPassword.class, intent).setup().get();
    }

    /**
     * Stores PIN 1234, opens the vault and enters it, then drains the looper so the tabs and
     * fragments are in place.
     */
    private void unlock() {
        storePin();
        tap(openVault(), "1234");
        idle();
    }

    /** A PIN 1234 set up as PinLock leaves it. */
    private void storePin() {
        // These values match what setPinFromVault shows PinLock saving, so tests may skip the
        // setup screens.
        prefs.putStringList("currentPassword", new ArrayList<>(Arrays.asList("1", "2", "3", "4")));
        prefs.putInt("isLockStatus", 1);
        prefs.putString("question", "First pet?");
        prefs.putString("questionanswer", "Rex");
        prefs.putString("email", "me@example.org");
    }

    /** A file hidden as the album screens' lock leaves it: moved into the vault, with or without its record. */
    private File hide(String album, String name, boolean recorded) throws IOException {
        // The photo or video is first added to the media store in its album, and only then moved
        // into the vault.
        File file = TestSupport.addMedia(album, name, Color.RED);
        File dest = hidden(name);
        dest.getParentFile().mkdirs();
        // renameTo leaves the File object's path unchanged, so file still names the pre-hide
        // location that the method returns.
        assertTrue(file.renameTo(dest));
        // The .mp4 suffix decides whether the video or image table loses the row for the old path.
        app.getContentResolver().delete(name.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
        // Only recorded files get their old path appended to oldPath; unrecorded ones leave the
        // vault with no known origin.
        if (recorded) {
            ArrayList<String> oldPath = prefs.getStringList("oldPath");
            oldPath.add(file.getPath());
            prefs.putStringList("oldPath", oldPath);
        }
        return file;
    }

    private void sortBy(int by, int direction) {
        // The sort dialog takes the field, then the direction, then the confirm button, in that
        // order.
        MainActivity.sortAlbumButton.performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(by).performClick();
        sort.findViewById(direction).performClick();
        sort.findViewById(R.id.btnSelectSort).performClick();
    }

    private static File hidden(String name) {
        // The name is appended to HIDDEN_DIR as it stands, with no separator added.
        return new File(StoragePaths.HIDDEN_DIR + name);
    }

    private static void tap(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Each digit is one key click, so "1234" makes four clicks.
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Returns the view's current text as a plain string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The grid's cell as the adapter builds it; the image in it carries the tap listeners. */
    private static View cell(GridView grid, int position) {
        // A fresh row view is built from the adapter rather than taken from the screen, so it
        // exists even before layout; when the row has no hide_photo_row_image, the row itself is
        // returned.
        ListAdapter adapter = grid.getAdapter();
        View row = adapter.getView(position, null, grid);
        View image = row.findViewById(R.id.hide_photo_row_image);
        return image != null ? image : row;
    }

    private boolean shown(Class<?> fragment) {
        // True only for an instance of the given class that is currently added, not merely present
        // in the manager.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.isAdded()) {
                return true;
            }
        }
        return false;
    }

    private Long mediaRow(android.net.Uri uri, File file) {
        // Looks up the row by its _data path and returns its _id, or null when there is no cursor
        // or no matching row.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_id"}, "_data=?", new String[]{file.getPath()}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background tasks run on their own threads; let the main thread work until the result shows. */
    private static void waitFor(BooleanSupplier done) {
        // 200 rounds at 50 ms each give about ten seconds; the looper is drained every round so
        // results posted from background threads can appear.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption ends the test as a failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
