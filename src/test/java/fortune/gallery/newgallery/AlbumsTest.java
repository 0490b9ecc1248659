/*
 * Robolectric tests that drive the home screen's image and video album grids the way a user would,
 * then check the grid cells, the files on disk and the media store rows. Each test seeds media
 * files through TestSupport, builds MainActivity and acts on it through the step helpers
 * (videosScreen, createAlbum, pick, sort); the reader helpers (albumGrid, cell, count, column)
 * then check the results. Album lists are filled off the main thread, so every check that follows
 * an action goes through waitFor. The screens share static fields that stay set from one screen to
 * the next: MainActivity.addAlbumButton, MainActivity.sortAlbumButton, AllImageActivity.images and
 * AllVideoActivity.videoList. The tests read and reset these fields directly.
 */
package fortune.gallery.newgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import fortune.gallery.newgallery.activity.AllImageActivity;
import fortune.gallery.newgallery.activity.AllVideoActivity;
import fortune.gallery.newgallery.activity.InnerImageSelectActivity;
import fortune.gallery.newgallery.activity.InnerVideoSelectActivity;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.model.Album;
import fortune.gallery.newgallery.model.ImageItem;

/** The image and video album lists and new albums, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    /**
     * Gives the permission grants and the content resolver used by column.
     */
    private Application app;
    /**
     * Root of external storage; each album is a folder directly under it, so a moved file is
     * expected at, for example, storage/Holiday/a.jpg.
     */
    private File storage;

    @Before
    public void setUp() {
        // Comes first because every test adds files through TestSupport and queries the media
        // store content URIs.
        TestSupport.registerMediaStore();
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        // Granted up front so the image album list loads without a prompt. The video screen still
        // makes its own request, which videosScreen answers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void imageAlbumsShowOpenAndDelete() throws Exception {
        File a = TestSupport.addMedia("Camera", "a.jpg", Color.RED);
        TestSupport.addMedia("Camera", "b.jpg", Color.GREEN);
        File c = TestSupport.addMedia("Trips", "c.png", Color.BLUE);
        // A video in the same folder, so the Camera image album must count "(2)" and its deletion
        // must leave this file in place.
        File clip = TestSupport.addMedia("Camera", "clip.mp4", 0);   // not one of the album's images
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two cells are expected, one for Camera and one for Trips; the video is not counted as an
        // image album.
        GridView grid = albumGrid(home, 2);

        assertEquals("(2)", count(cell(grid, "Camera")));
        assertEquals("(1)", count(cell(grid, "Trips")));

        cover(cell(grid, "Trips")).performClick();
        Intent open = TestSupport.nextStarted(home);
        assertEquals(InnerImageSelectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Trips", open.getStringExtra("album"));
        // The bucketid extra must equal the media store's bucket_id for the album's file, read
        // back through column.
        assertEquals(bucketOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c), open.getStringExtra("bucketid"));

        // A long press on the cover starts selection mode, which is what makes the delete button
        // appear.
        assertTrue(cover(cell(grid, "Camera")).performLongClick());
        View delete = home.findViewById(R.id.fab_delete_album_image);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirms in the dialog that the delete button opened. The video test uses the same
        // button id in its own confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        // Both the adapter and the laid-out children are checked, because cell() searches children
        // and the deletion finishes asynchronously.
        waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);

        assertFalse(a.exists());
        assertTrue(clip.exists());
        // The deleted file's row must be gone from the media store as well as from disk.
        assertNull(bucketOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
        assertNotNull(cell(grid, "Trips"));
        assertEquals(View.GONE, delete.getVisibility());
        // The static add button comes back once selection mode ends.
        assertEquals(View.VISIBLE, MainActivity.addAlbumButton.getVisibility());
        // Selection mode has ended: a tap opens the album again.
        cover(cell(grid, "Trips")).performClick();
        assertNotNull(TestSupport.nextStarted(home));
    }

    @Test
    public void videoAlbumsShowOpenAndDelete() throws Exception {
        File a = TestSupport.addMedia("Movies", "a.mp4", 0);
        TestSupport.addMedia("Movies", "b.mp4", 0);
        File c = TestSupport.addMedia("Clips", "c.3gp", 0);
        File photo = TestSupport.addMedia("Movies", "p.jpg", Color.RED);   // not one of the album's videos
        // Switches the home screen to videos and answers the storage request that the video list
        // makes.
        MainActivity home = videosScreen();
        GridView grid = albumGrid(home, 2);

        assertEquals("(2)", count(cell(grid, "Movies")));
        assertEquals("(1)", count(cell(grid, "Clips")));

        cover(cell(grid, "Clips")).performClick();
        Intent open = TestSupport.nextStarted(home);
        assertEquals(InnerVideoSelectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Clips", open.getStringExtra("album"));
        assertEquals(bucketOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c), open.getStringExtra("bucketid"));

        // Sorts first so that the long press below runs on a grid rebuilt by the sort.
        sort(R.id.name, R.id.ascending);   // the sorted grid still takes long presses
        assertTrue(cover(cell(grid, "Movies")).performLongClick());
        View delete = home.findViewById(R.id.fab_delete_album_video);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);

        assertFalse(a.exists());
        assertTrue(photo.exists());
        assertNull(bucketOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, a));
        assertNotNull(cell(grid, "Clips"));
        // Compared verbatim with the toast text the app shows after a video album is deleted.
        assertEquals("Sucsess", ShadowToast.getTextOfLatestToast());
    }

    /** A move into another album keeps the media store in step. */
    @Test
    public void newImageAlbumMovesSelectedImagesAndMediaStoreFollows() throws Exception {
        File a = TestSupport.addMedia("Camera", "a.jpg", Color.RED);
        File b = TestSupport.addMedia("Camera", "b.jpg", Color.GREEN);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView albums = albumGrid(home, 1);

        // A new album opens the all-images screen here because the home screen is showing images;
        // the video test gets AllVideoActivity instead.
        Intent intent = createAlbum(home, "Holiday");
        assertEquals(AllImageActivity.class.getName(), intent.getComponent().getClassName());
        AllImageActivity select = Robolectric.buildActivity(AllImageActivity.class, intent).setup().get();
        // Only a is selected, so b must stay in Camera while a moves.
        pick(select, a);
        select.findViewById(R.id.btnMoveToAlbum).performClick();
        // The selection screen finishes once the move is done, so waiting for that orders the file
        // checks after it.
        waitFor(select::isFinishing);

        File moved = new File(storage, "Holiday/a.jpg");
        assertTrue(moved.exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertNull(bucketOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
        // The moved file's new row belongs to a bucket named after the new folder.
        assertEquals("Holiday", bucketName(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, moved));
        // The home grid picks up the new album without being rebuilt, so the test waits for its
        // second cell.
        waitFor(() -> albums.getChildCount() == 2);
        assertEquals("(1)", count(cell(albums, "Holiday")));
        assertEquals("(1)", count(cell(albums, "Camera")));
    }

    /** A new album named like an existing folder: a file already there keeps its place and bytes. */
    @Test
    public void moveKeepsAFileOfTheSameNameInTheAlbum() throws Exception {
        File a = TestSupport.addMedia("Camera", "a.jpg", Color.RED);
        // Trips already holds an a.jpg, so moving Camera/a.jpg into an album named Trips collides
        // with it.
        File there = TestSupport.addMedia("Trips", "a.jpg", Color.BLUE);
        // Read before the move so the bytes can be compared afterwards.
        byte[] bytes = java.nio.file.Files.readAllBytes(there.toPath());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        albumGrid(home, 2);

        // The controller is kept so the screen can be taken through pause, stop and destroy once
        // the move ends.
        ActivityController<AllImageActivity> screen = Robolectric.buildActivity(AllImageActivity.class, createAlbum(home, "Trips")).setup();
        AllImageActivity select = screen.get();
        pick(select, a);
        select.findViewById(R.id.btnMoveToAlbum).performClick();
        waitFor(select::isFinishing);
        screen.pause().stop().destroy();

        // A collision ends in this toast, with the source in place, the existing file's bytes
        // unchanged and the source's row still in Camera.
        assertEquals("Error while moving Image", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
        assertTrue(Arrays.equals(bytes, java.nio.file.Files.readAllBytes(there.toPath())));
        assertEquals("Camera", bucketName(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
    }

    @Test
    public void newVideoAlbumMovesSelectedVideos() throws Exception {
        File a = TestSupport.addMedia("Movies", "a.mp4", 0);
        MainActivity home = videosScreen();
        albumGrid(home, 1);

        Intent intent = createAlbum(home, "Best");
        assertEquals(AllVideoActivity.class.getName(), intent.getComponent().getClassName());
        AllVideoActivity select = Robolectric.buildActivity(AllVideoActivity.class, intent).setup().get();
        pick(select, a);
        select.findViewById(R.id.btnMoveToAlbum).performClick();
        waitFor(select::isFinishing);

        File moved = new File(storage, "Best/a.mp4");
        assertTrue(moved.exists());
        assertFalse(a.exists());
        assertNull(bucketOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, a));
        assertEquals("Best", bucketName(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, moved));
    }

    @Test
    public void newAlbumNeedsANameAndASelection() throws Exception {
        TestSupport.addMedia("Camera", "a.jpg", Color.RED);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        albumGrid(home, 1);

        MainActivity.addAlbumButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Done with no name typed leaves the dialog open and starts no screen.
        dialog.findViewById(R.id.btnDoneAlbum).performClick();
        assertTrue(dialog.isShowing());
        assertNull(TestSupport.nextStarted(home));

        Intent intent = createAlbum(home, "Empty");
        AllImageActivity select = Robolectric.buildActivity(AllImageActivity.class, intent).setup().get();
        // Waits for the screen's static list to hold the one image, so the toast below comes from
        // an empty selection and not from a list that has not loaded yet.
        waitFor(() -> AllImageActivity.images != null && AllImageActivity.images.size() == 1);
        select.findViewById(R.id.btnMoveToAlbum).performClick();
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // Refusing the move creates no album folder.
        assertFalse(new File(storage, "Empty").exists());
    }

    /** Move tapped while storage access is still being asked for, so no list has been read yet. */
    @Test
    public void moveBeforeAnyListIsReadAsksForASelection() throws Exception {
        // With write access denied, the selection screens stay on the permission request and read
        // no media list.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As in a fresh process: no list from an earlier screen.
        AllImageActivity.images = null;
        AllVideoActivity.videoList = null;
        for (Class<? extends Activity> screen : Arrays.asList(AllImageActivity.class, AllVideoActivity.class)) {
            // The album path is passed as a folder path ending in a slash, and both screen types
            // are checked the same way.
            Intent intent = new Intent(app, screen).putExtra("albumPath", storage + "/New/");
            Activity select = Robolectric.buildActivity(screen, intent).setup().get();
            select.findViewById(R.id.btnMoveToAlbum).performClick();
            assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
            assertFalse(select.isFinishing());
        }
    }

    /** The sort dialog's four orders, the choice remembered by the next album list, and a long press after a sort. */
    @Test
    public void albumSortOrdersAreAppliedAndRemembered() throws Exception {
        TestSupport.addMedia("beta", "1.jpg", Color.RED);
        TestSupport.addMedia("Alpha", "2.jpg", Color.GREEN);
        TestSupport.addMedia("gamma", "3.jpg", Color.BLUE);
        // Folder times give beta as the newest (3,000,000 ms), gamma next (2,000,000) and Alpha as
        // the oldest (1,000,000). Date ascending is therefore Alpha, gamma, beta.
        new File(storage, "beta").setLastModified(3_000_000L);
        new File(storage, "Alpha").setLastModified(1_000_000L);
        new File(storage, "gamma").setLastModified(2_000_000L);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = albumGrid(home, 3);
        // The first list is in ascending name order.
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), order(grid));

        sort(R.id.name, R.id.descending);
        assertEquals(Arrays.asList("gamma", "beta", "Alpha"), order(grid));
        // "Asending" by date lists the oldest folder first, "Desending" the newest.
        sort(R.id.lastmodified, R.id.ascending);
        assertEquals(Arrays.asList("Alpha", "gamma", "beta"), order(grid));
        sort(R.id.lastmodified, R.id.descending);
        assertEquals(Arrays.asList("beta", "gamma", "Alpha"), order(grid));

        // Checks that long press still enters selection mode on a grid that was re-sorted by date.
        assertTrue(cover(cell(grid, "gamma")).performLongClick());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab_delete_album_image).getVisibility());

        // A fresh home screen lists the albums in the last sort chosen, date descending, and its
        // dialog opens with those two radio buttons checked.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView next = albumGrid(again, 3);
        assertEquals(Arrays.asList("beta", "gamma", "Alpha"), order(next));
        MainActivity.sortAlbumButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.lastmodified)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.descending)).isChecked());
    }

    // --- steps a user takes ---

    /** Home screen, then the Videos button, allowing the storage access the video list asks for. */
    private MainActivity videosScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper runs before the tap so the home screen has finished setting up.
        idle();
        home.findViewById(R.id.ivvideo).performClick();
        idle();
        // The tap asks for permissions; the test answers by calling the activity's callback
        // itself, marking every requested permission as granted.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return home;
    }

    /** The toolbar add button, a name in the dialog, Create: the screen the app opens. */
    private Intent createAlbum(MainActivity home, String name) {
        MainActivity.addAlbumButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(name);
        dialog.findViewById(R.id.btnDoneAlbum).performClick();
        // A valid name closes the dialog and starts the selection screen, whose intent is
        // returned.
        assertFalse(dialog.isShowing());
        return TestSupport.nextStarted(home);
    }

    /** Taps the grid cell of a file on the all-images / all-videos screen. */
    private void pick(Activity select, File file) throws InterruptedException {
        GridView grid = select.findViewById(R.id.grid_view_image_select);
        // Waits until every item has a child view, because the click below passes child i for
        // adapter position i, and that match holds only when the whole list is laid out from
        // position 0.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are matched by full path, since different folders can hold files with the same
            // name.
            if (((ImageItem) grid.getAdapter().getItem(i)).path.equals(file.getPath())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when the file is not among the listed items.
        throw new AssertionError("no cell for " + file);
    }

    private void sort(int by, int direction) throws InterruptedException {
        MainActivity.sortAlbumButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(by)).setChecked(true);
        ((RadioButton) dialog.findViewById(direction)).setChecked(true);
        dialog.findViewById(R.id.btnSelectSort).performClick();
        idle();
    }

    // --- reading the screen and the media store ---

    private GridView albumGrid(MainActivity home, int albums) throws InterruptedException {
        GridView grid = home.findViewById(R.id.grid_view_album_select);
        // Waits for the adapter and the laid-out children to reach the expected album count, since
        // both the sort checks and the cell lookups depend on it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == albums
                && grid.getChildCount() == albums);
        return grid;
    }

    private static List<String> order(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads the order from the adapter's Album items rather than from the views.
            names.add(((Album) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Matches a cell by the album name its label shows; the first match is returned.
            if (((TextView) cell.findViewById(R.id.text_view_album_name)).getText().toString().equals(name)) {
                return cell;
            }
        }
        // Fails when no visible cell carries the name.
        throw new AssertionError("no album cell " + name);
    }

    private static View cover(View cell) {
        return cell.findViewById(R.id.image_view_album_image);
    }

    private static String count(View cell) {
        return ((TextView) cell.findViewById(R.id.text_view_album_size)).getText().toString();
    }

    private String bucketOf(Uri table, File file) {
        return column(table, file, "bucket_id");
    }

    private String bucketName(Uri table, File file) {
        return column(table, file, "bucket_display_name");
    }

    private String column(Uri table, File file, String column) {
        // Looks the row up by its _data path and reads the one column asked for; the cursor is
        // closed by try-with-resources.
        try (Cursor cursor = app.getContentResolver().query(table, new String[]{column}, "_data=?",
                new String[]{file.getPath()}, null)) {
            // Null means the media store has no row for that path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }


    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the app's loader threads, tasks and the main looper run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds. Each round moves looper time forward 50 ms and then sleeps 20 ms
        // of real time so loader threads can progress, giving about 4 s of real waiting before
        // "timed out".
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
