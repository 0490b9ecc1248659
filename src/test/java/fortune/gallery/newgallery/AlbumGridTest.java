/*
 * Robolectric tests that drive an album's image and video grids through taps, long presses, the
 * selection bar and its dialogs, then check files on disk, media-store rows, started intents and
 * the bar's visibility. Each test adds media to named albums, opens a grid with the extras an
 * album tap sends, and waits until every cell is laid out, since taps go to child views. Results
 * that arrive later are awaited with waitFor, which keeps draining the main looper; idle drains it
 * after a click. The rows helper queries the media store to confirm it stays in step with the
 * files.
 */
package fortune.gallery.newgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import fortune.gallery.newgallery.activity.EditActivity;
import fortune.gallery.newgallery.activity.ImageEditor;
import fortune.gallery.newgallery.activity.InnerImageSelectActivity;
import fortune.gallery.newgallery.activity.InnerVideoSelectActivity;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.activity.VideoEditor;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.PreferenceStore;
import fortune.gallery.newgallery.utils.StoragePaths;

/** An album's image grid and video grid, opened as an album tap in the album list opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumGridTest {

    /**
     * The screen under test, set by open and used by click and the intent checks, so open must run
     * before either.
     */
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.registerMediaStore();
        // The user has allowed storage access at launch, and the home screen has kept the app context.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void albumImages_openViewEditShareRenameSortSelectAllDelete() throws Exception {
        // Cell 0 holds a.jpg and cell 1 b.png, which the index-based taps below rely on.
        File a = TestSupport.addMedia("Trip", "a.jpg", Color.RED);
        File b = TestSupport.addMedia("Trip", "b.png", Color.BLUE);
        GridView grid = open(InnerImageSelectActivity.class, "Trip", a, 2);
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(a.getPath(), pathAt(grid, 0));

        // A tap opens the viewer on the tapped image.
        cell(grid, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), viewer.getComponent().getClassName());
        assertEquals(b.getPath(), viewer.getStringExtra("imagePath"));
        // The tapped index goes out as currenrtPosition and the count as totalimage, while the
        // image list itself is read from the static editorImages, which must line up with the
        // grid.
        assertEquals(2, viewer.getIntExtra("totalimage", 0));
        assertEquals(1, viewer.getIntExtra("currenrtPosition", -1));
        assertEquals("InnerImageSelectActivity", viewer.getStringExtra("activityname"));
        assertEquals(b.getPath(), InnerImageSelectActivity.editorImages.get(1).path);

        // A long press selects the image alone (the tap does not follow it) and shows the bar.
        assertTrue(cell(grid, 1).performLongClick());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout6).getVisibility());
        // With only b.png selected, every bar action below acts on it.
        click(R.id.edit_ic);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(b.getPath(), edit.getStringExtra(BitmapHolder.EXTRA_FILE_PATH));
        click(R.id.share_ic);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, which carries one file URI per selected image.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(b), sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        click(R.id.setWallpaper_ic);
        Intent wallpaper = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertEquals(Uri.fromFile(b), wallpaper.getData());

        // The rename keeps the folder and changes only the name, so c.png lands beside where b.png
        // was.
        click(R.id.rename_ic);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit1)).setText("c.png");
        rename.findViewById(R.id.btnDoneRename).performClick();
        File c = new File(b.getParentFile(), "c.png");
        assertTrue(c.exists());
        assertFalse(b.exists());
        // The grid reloads later; c.png takes b.png's place at index 1 until the sort changes the
        // order.
        waitFor(() -> grid.getCount() == 2 && c.getPath().equals(pathAt(grid, 1)));
        // The rename ends selection mode: the bar goes and a tap opens the viewer.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout6).getVisibility());
        cell(grid, 1).performClick();
        assertEquals(c.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));

        // Sort by name, descending: c.png comes first.
        click(R.id.btnSortImage);
        Dialog sort = ShadowDialog.getLatestDialog();
        // A sort needs a key, an order and the confirm button; idle lets the reloaded grid settle
        // before it is read.
        sort.findViewById(R.id.name).performClick();
        sort.findViewById(R.id.descending).performClick();
        sort.findViewById(R.id.btnSelectSort).performClick();
        idle();
        assertEquals(c.getPath(), pathAt(grid, 0));
        // By date, ascending: the older a.jpg comes first.
        assertTrue(a.setLastModified(1_000_000L) && c.setLastModified(2_000_000L));
        click(R.id.btnSortImage);
        sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.lastmodified).performClick();
        sort.findViewById(R.id.ascending).performClick();
        sort.findViewById(R.id.btnSelectSort).performClick();
        idle();
        assertEquals(a.getPath(), pathAt(grid, 0));

        // Select all and delete both: files, rows and selection go.
        click(R.id.btnSelectAll);
        click(R.id.delete_ic);
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertFalse(a.exists());
        assertFalse(c.exists());
        // A null bucket means no filter, so this proves no image row is left in any bucket.
        assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null).size());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout6).getVisibility());
    }

    @Test
    public void searchFilter_matchesNamesIgnoringCase_emptyQueryShowsAll() throws Exception {
        File a = TestSupport.addMedia("Trip", "Beach.jpg", Color.RED);
        TestSupport.addMedia("Trip", "city.jpg", Color.BLUE);
        TestSupport.addMedia("Trip", "beach_2.jpg", Color.GREEN);
        // Three images, two of whose names contain beach in different cases.
        GridView grid = open(InnerImageSelectActivity.class, "Trip", a, 3);
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // An upper-case query still matches both beach names, and the filtered order keeps
        // Beach.jpg before beach_2.jpg.
        search.setQuery("BEACH", false);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertTrue(pathAt(grid, 0).endsWith("Beach.jpg"));
        assertTrue(pathAt(grid, 1).endsWith("beach_2.jpg"));

        // A tap on a filtered cell opens the viewer on that image.
        cell(grid, 1).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath").endsWith("beach_2.jpg"));

        // A query matching nothing empties the grid, and clearing it brings all three back.
        search.setQuery("zzz", false);
        waitFor(() -> grid.getAdapter().getCount() == 0);
        search.setQuery("", false);
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void copyAndMoveToAnotherAlbum_keepMediaStoreInStep() throws Exception {
        File a = TestSupport.addMedia("Trip", "a.jpg", Color.RED);
        File b = TestSupport.addMedia("Trip", "b.jpg", Color.BLUE);
        // old.jpg makes Family exist as a copy or move target and supplies its bucket id.
        File old = TestSupport.addMedia("Family", "old.jpg", Color.GREEN);
        GridView grid = open(InnerImageSelectActivity.class, "Trip", a, 2);
        // Used below to count the rows a paste adds to Family.
        String family = bucketOf(old);

        // A move into the album the image is already in keeps the file and its row.
        cell(grid, 0).performLongClick();
        click(R.id.move_ic);
        // The album a.jpg already lives in; this paste must fail with a toast and leave a.jpg and
        // its row in place.
        openAlbum(ShadowDialog.getLatestDialog(), "Trip");
        Dialog own = ShadowDialog.getLatestDialog();
        own.findViewById(R.id.btnPaste).performClick();
        waitFor(() -> "Error while copying Image".equals(ShadowToast.getTextOfLatestToast()));
        // A non-zero length shows the failed paste left the file's contents.
        assertTrue(a.length() > 0);
        assertTrue(rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketOf(b)).contains(a.getPath()));
        own.findViewById(R.id.btnBack).performClick();

        // Copy a.jpg into Family: the picker lists the albums, the album view pastes.
        cell(grid, 0).performLongClick();
        click(R.id.copy_ic);
        // The returned picker grid is checked after Back to show the picker closed too.
        GridView picker = openAlbum(ShadowDialog.getLatestDialog(), "Family");
        Dialog target = ShadowDialog.getLatestDialog();
        // A tap in the album view opens the viewer on the image it shows.
        GridView targetGrid = target.findViewById(R.id.albumGridView);
        // Index 0 of Family's view is old.jpg, its only image before the paste.
        targetGrid.performItemClick(targetGrid, 0, 0);
        assertEquals(old.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        target.findViewById(R.id.btnPaste).performClick();
        // The copy adds a second Family row while a.jpg stays in Trip.
        waitFor(() -> rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, family).size() == 2);
        assertTrue(a.exists());
        assertEquals(2, targetGrid.getAdapter().getCount());
        target.findViewById(R.id.btnBack).performClick();
        // Back from the album view also closes the picker beneath it.
        assertFalse(picker.isShown());

        // Move b.jpg into Family: the file and its row go there, and selection mode ends.
        cell(grid, 1).performLongClick();
        click(R.id.move_ic);
        openAlbum(ShadowDialog.getLatestDialog(), "Family");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaste).performClick();
        // The moved file keeps its name inside the Family folder.
        File moved = new File(old.getParentFile(), "b.jpg");
        waitFor(() -> moved.exists() && grid.getAdapter().getCount() == 1);
        assertFalse(b.exists());
        assertTrue(rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, family).contains(moved.getPath()));
        // A null bucket again: b.jpg's old path must be gone from every bucket, not just Trip.
        assertFalse(rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null).contains(b.getPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout6).getVisibility());
        // Only a.jpg is left, now at index 0, and a tap opens it because selection mode has ended.
        cell(grid, 0).performClick();
        assertEquals(a.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
    }

    @Test
    public void lockImages_hidesIntoPrivateFolderAndEndsSelection() throws Exception {
        File a = TestSupport.addMedia("Trip", "a.jpg", Color.RED);
        File b = TestSupport.addMedia("Trip", "b.jpg", Color.BLUE);
        GridView grid = open(InnerImageSelectActivity.class, "Trip", a, 2);

        cell(grid, 0).performLongClick();
        click(R.id.btnLockImage);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Locking moves the file into HIDDEN_DIR, drops its row and records its former path as the
        // first entry of the oldPath list.
        assertTrue(new File(StoragePaths.HIDDEN_DIR, "a.jpg").exists());
        assertFalse(a.exists());
        assertFalse(rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null).contains(a.getPath()));
        assertEquals(a.getPath(), new PreferenceStore(activity).getStringList("oldPath").get(0));
        // The count starts again: selecting and deselecting b ends selection mode, and a tap opens the viewer.
        cell(grid, 0).performLongClick();
        // The second long press on the same cell deselects it; with nothing selected, the next tap
        // opens the viewer instead of selecting.
        cell(grid, 0).performLongClick();
        cell(grid, 0).performClick();
        assertEquals(b.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
    }

    @Test
    public void albumVideos_openEditShareRenameMoveLock() throws Exception {
        File v1 = TestSupport.addMedia("Clips", "v1.mp4", 0);
        File v2 = TestSupport.addMedia("Clips", "v2.mp4", 0);
        // Other exists as a move target that already shows one video, o.mp4.
        File other = TestSupport.addMedia("Other", "o.mp4", 0);
        GridView grid = open(InnerVideoSelectActivity.class, "Clips", v1, 2);

        cell(grid, 1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        // Videos open in VideoEditor with the same imagePath and activityname extras the image
        // grid sends.
        assertEquals(VideoEditor.class.getName(), player.getComponent().getClassName());
        assertEquals(v2.getPath(), player.getStringExtra("imagePath"));
        assertEquals("InnerVideoSelectActivity", player.getStringExtra("activityname"));

        assertTrue(cell(grid, 1).performLongClick());
        click(R.id.edit_ic);
        // For videos the edit action answers with this toast text.
        assertEquals("Comming Soon.", ShadowToast.getTextOfLatestToast());
        click(R.id.share_ic);
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", sent.getType());
        click(R.id.rename_ic);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit1)).setText("v3.mp4");
        rename.findViewById(R.id.btnDoneRename).performClick();
        File v3 = new File(v2.getParentFile(), "v3.mp4");
        // Waits for both the file on disk and the grid's reload.
        waitFor(() -> v3.exists() && v3.getPath().equals(pathAt(grid, 1)));
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout6).getVisibility());
        cell(grid, 1).performClick();
        assertEquals(v3.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));

        // A move into its own album keeps the video; one into Other moves it, and a tap in that
        // album's view plays what it shows.
        cell(grid, 1).performLongClick();
        click(R.id.move_ic);
        openAlbum(ShadowDialog.getLatestDialog(), "Clips");
        Dialog own = ShadowDialog.getLatestDialog();
        own.findViewById(R.id.btnPaste).performClick();
        // The own-album move reports the video form of the copy error and leaves v3.mp4 and its
        // row in Clips.
        waitFor(() -> "Error while copying Video".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(v3.length() > 0);
        assertTrue(rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketOf(v1)).contains(v3.getPath()));
        own.findViewById(R.id.btnBack).performClick();
        cell(grid, 1).performLongClick();
        click(R.id.move_ic);
        openAlbum(ShadowDialog.getLatestDialog(), "Other");
        Dialog target = ShadowDialog.getLatestDialog();
        GridView targetGrid = target.findViewById(R.id.albumGridView);
        // Index 0 of Other's view is o.mp4, its only video before the paste.
        targetGrid.performItemClick(targetGrid, 0, 0);
        assertEquals(other.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        target.findViewById(R.id.btnPaste).performClick();
        File moved = new File(other.getParentFile(), "v3.mp4");
        // After the move only v1.mp4 is left in the Clips grid.
        waitFor(() -> moved.exists() && grid.getAdapter().getCount() == 1);
        assertTrue(rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketOf(other)).contains(moved.getPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout6).getVisibility());

        // Lock v1 into the private folder; selection mode ends.
        target.findViewById(R.id.btnBack).performClick();
        cell(grid, 0).performLongClick();
        click(R.id.btnLockImage);
        waitFor(() -> grid.getAdapter().getCount() == 0);
        // Videos are hidden into the same HIDDEN_DIR as images.
        assertTrue(new File(StoragePaths.HIDDEN_DIR, "v1.mp4").exists());
        assertFalse(v1.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout6).getVisibility());
    }

    /** Opens the grid with the extras an album tap in the album list sends, and waits for n cells. */
    private GridView open(Class<? extends Activity> screen, String album, File member, int n) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // bucketid chooses the media shown; album becomes the toolbar title, as the first test
        // checks.
        intent.putExtra("bucketid", bucketOf(member));
        intent.putExtra("album", album);
        // setup takes the activity through create, start and resume, so its views exist before the
        // grid is looked up.
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view_image_select);
        // Child count is awaited too, because cell reads laid-out children, which can lag the
        // adapter's count.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n && grid.getChildCount() == n);
        return grid;
    }

    /** In the album picker, taps the album named name and returns the picker's grid. */
    private GridView openAlbum(Dialog picker, String name) throws Exception {
        // The picker's album list uses the same view id as an album view's grid.
        GridView albums = picker.findViewById(R.id.albumGridView);
        idle();
        // Album order is not assumed: each album is opened in turn and a view with the wrong title
        // is dismissed before the next.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            albums.performItemClick(albums.getChildAt(i), i, i);
            Dialog shown = ShadowDialog.getLatestDialog();
            // A new dialog titled name is the album view wanted; it stays open for the caller.
            if (shown != picker && ((TextView) shown.findViewById(R.id.toolbarTitle)).getText().toString().equals(name)) {
                idle();
                return albums;
            }
            shown.dismiss();
        }
        // Reached when no album view carried the title.
        throw new AssertionError("no album " + name);
    }

    private void click(int id) throws Exception {
        // Drains the main looper so dialogs, toasts and intents from the click are visible.
        activity.findViewById(id).performClick();
        idle();
    }

    private static View cell(GridView grid, int i) {
        // Taps go to the image view inside the cell, where the listeners sit, as a true
        // performLongClick shows.
        return grid.getChildAt(i).findViewById(R.id.image_view_image_select);
    }

    private static String pathAt(GridView grid, int i) {
        // The adapter's items are ImageItem in both the image and the video grid.
        return ((fortune.gallery.newgallery.model.ImageItem) grid.getAdapter().getItem(i)).path;
    }

    private static String bucketOf(File file) {
        // The table follows the extension: .mp4 files are looked up among videos, any other name
        // among images.
        Uri uri = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.BUCKET_ID}, "_data=?", new String[]{file.getPath()}, null)) {
            // Fails the test when the file has no media-store row.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /** The _data paths of the media store's rows, of one bucket or (null) of all. */
    private static ArrayList<String> rows(Uri uri, String bucket) {
        ArrayList<String> paths = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, bucket == null ? null : "bucket_id=?",
                bucket == null ? null : new String[]{bucket}, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    private static void idle() throws InterruptedException {
        // Three drains with short sleeps also run work posted back to the main thread during an
        // earlier drain.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the app's loader threads, tasks and filters run until the condition holds (5 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 tries with 20 ms sleeps is about 5 s; the looper is drained before each check so
        // posted results are applied.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check, so a timeout fails on the condition's final state.
        assertTrue("timed out", done.getAsBoolean());
    }
}
