/*
 * Robolectric tests for the full-screen image and video viewers, opened with the same static lists
 * and intent extras that the album grids use. `viewerController` fills
 * `InnerImageSelectActivity.editorImages` or `InnerVideoSelectActivity.editorVideos` and builds
 * the viewer on the chosen item; `openViewer` also idles the looper. Gestures come from `touch`,
 * `tap`, `swipe` and `fingers`, which build `MotionEvent`s and dispatch them straight to a view.
 * The slideshow tests mix real sleeps with looper idles and poll until the pager moves. Two tests
 * stand alone: one checks that `Zoomable_View` pans after a pinch, the other that
 * `DotsProgressBar` animates only while attached.
 */
package fortune.gallery.newgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;

import fortune.gallery.newgallery.activity.EditActivity;
import fortune.gallery.newgallery.activity.ImageEditor;
import fortune.gallery.newgallery.activity.InnerImageSelectActivity;
import fortune.gallery.newgallery.activity.InnerVideoSelectActivity;
import fortune.gallery.newgallery.activity.VideoEditor;
import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.DotsProgressBar;
import fortune.gallery.newgallery.utils.Zoomable_View;

/** The image and video viewers, opened as the album grids open them. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Test
    public void imageViewer_swipesSharesSetsAsTakesAnEffectShowsDetailsAndOpensTheEditor() throws Exception {
        // Must come before `addMedia`, which indexes each file through the provider registered
        // here.
        TestSupport.registerMediaStore();
        ImageEditor viewer = openViewer(ImageEditor.class, InnerImageSelectActivity.class, 0,
                TestSupport.addMedia("Trip", "a.jpg", Color.RED),
                TestSupport.addMedia("Trip", "b.jpg", Color.GREEN),
                TestSupport.addMedia("Trip", "c.jpg", Color.BLUE));
        // `b` is the second item's file; its path is the one `viewerController` put into the
        // static list.
        File b = new File(InnerImageSelectActivity.editorImages.get(1).path);
        TextView counter = viewer.findViewById(R.id.txtCurrentImageNo);
        assertEquals("1/3", counter.getText().toString());

        viewer.findViewById(R.id.btnImageEffect).performClick();
        Dialog effects = ShadowDialog.getLatestDialog();
        ListView list = effects.findViewById(R.id.listView1);
        // The effects list has 18 entries, and index 17 is "Drawer"; picking it closes the dialog.
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("Drawer", list.getAdapter().getItem(17));
        list.performItemClick(null, 17, 17);
        assertFalse(effects.isShowing());

        // Dragged half way, the current picture slides away and the next one comes out from
        // under it at half speed.
        ViewPager pager = viewer.findViewById(R.id.container);
        // The finger goes down 10 px from the right edge and moves to 10 px left of the middle in
        // two steps, a leftward drag of about half the page.
        int width = pager.getWidth();
        long t = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, t, t, width - 10);
        touch(pager, MotionEvent.ACTION_MOVE, t, t + 10, width / 2 + 10);
        touch(pager, MotionEvent.ACTION_MOVE, t, t + 20, width / 2 - 10);
        // The next page is laid out at left = width. With width 480 and scrollX 240, offset is 240
        // and its expected `translationX` is -120, so it moves at half the drag's speed.
        View next = pageAt(pager, width);
        float offset = next.getLeft() - pager.getScrollX();
        assertTrue(offset > 0 && offset < width);
        assertEquals(-offset / 2, next.getTranslationX(), 1f);
        // The current page, laid out at 0, slides with the scroll and keeps no translation of its
        // own.
        assertEquals(0f, pageAt(pager, 0).getTranslationX(), 1f);
        // Lifting far left after the drag settles the pager on the second picture.
        touch(pager, MotionEvent.ACTION_UP, t, t + 30, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", counter.getText().toString());

        Dialog details = shareSetAsAndDetails(viewer, b);
        details.findViewById(R.id.btnCloseDialog).performClick();
        assertFalse(details.isShowing());

        // `getNextStartedActivity` is read directly here; the edit intent carries the shown file's
        // path under `BitmapHolder.EXTRA_FILE_PATH`.
        viewer.findViewById(R.id.btnEditImnage).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(b.getPath(), edit.getStringExtra(BitmapHolder.EXTRA_FILE_PATH));
    }

    @Test
    public void slideShow_runsAtTheDelayOfTheChosenRadio() throws Exception {
        TestSupport.registerMediaStore();
        ImageEditor viewer = openViewer(ImageEditor.class, InnerImageSelectActivity.class, 0,
                TestSupport.addMedia("Trip", "a.jpg", Color.RED),
                TestSupport.addMedia("Trip", "b.jpg", Color.GREEN));
        ViewPager pager = viewer.findViewById(R.id.container);
        // Radio ids as declared in the layout, including `rado3`.
        int[] radios = {R.id.radio1, R.id.radio2, R.id.rado3, R.id.radio4, R.id.radio5};
        for (int i = 0; i < radios.length; i++) {
            viewer.findViewById(R.id.btnSlideShow).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(radios[i]);
            // Radio i reads "(i+1) Sec." and sets a delay of (i+1)*1000 ms; the third radio gives
            // 3000.
            assertEquals((i + 1) + " Sec.", ((RadioButton) dialog.findViewById(radios[i])).getText().toString());
            dialog.findViewById(R.id.btnOkSlideShowDailog).performClick();
            assertEquals((i + 1) * 1000, viewer.slideDelay);
            // The controls stay hidden while the show runs.
            assertEquals(View.GONE, viewer.findViewById(R.id.linearLayout2).getVisibility());
            if (i == 0) {
                // The first slide follows at once.
                for (int wait = 0; wait < 40 && pager.getCurrentItem() == 0; wait++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(1, pager.getCurrentItem());
                assertEquals("2/2", ((TextView) viewer.findViewById(R.id.txtCurrentImageNo)).getText().toString());
            }
            // The first tap pauses, the second ends the show and brings the controls back.
            long t = SystemClock.uptimeMillis();
            // Two taps 500 ms apart: the first pauses the show, the second ends it, so each round
            // of the loop starts with the controls visible.
            touch(pager, MotionEvent.ACTION_DOWN, t, t, 100);
            touch(pager, MotionEvent.ACTION_UP, t, t + 10, 100);
            touch(pager, MotionEvent.ACTION_DOWN, t + 500, t + 500, 100);
            touch(pager, MotionEvent.ACTION_UP, t + 500, t + 510, 100);
            assertEquals(View.VISIBLE, viewer.findViewById(R.id.linearLayout2).getVisibility());
        }
    }

    @Test
    public void slideShow_holdsWhileTheScreenIsAwayAndAfterATap() throws Exception {
        TestSupport.registerMediaStore();
        ActivityController<ImageEditor> screen = viewerController(ImageEditor.class, InnerImageSelectActivity.class, 0,
                TestSupport.addMedia("Trip", "a.jpg", Color.RED),
                TestSupport.addMedia("Trip", "b.jpg", Color.GREEN),
                TestSupport.addMedia("Trip", "c.jpg", Color.BLUE),
                TestSupport.addMedia("Trip", "d.jpg", Color.WHITE));
        ImageEditor viewer = screen.get();
        ViewPager pager = viewer.findViewById(R.id.container);
        viewer.findViewById(R.id.btnSlideShow).performClick();
        // With no radio chosen, the show runs at 1 s per slide, as the trailing comment notes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkSlideShowDailog).performClick(); // 1 s
        waitForSlide(pager, 1);

        // Away (home or a rotation) the show holds; back on screen it goes on.
        screen.pause();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // After resuming, the show advances again, to page 2.
        screen.resume();
        waitForSlide(pager, 2);

        // One tap pauses the show.
        long t = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, t, t, 100);
        touch(pager, MotionEvent.ACTION_UP, t, t + 10, 100);
        // After one tap, 1.5 s passes and the show still holds on page 2.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The second tap ends the show, as in the previous test.
        touch(pager, MotionEvent.ACTION_DOWN, t + 500, t + 500, 100);
        touch(pager, MotionEvent.ACTION_UP, t + 500, t + 510, 100);
    }

    private static void waitForSlide(ViewPager pager, int item) throws InterruptedException {
        // Same bounded poll as above: at most 2 s of real sleeps, with idles, until the pager
        // reaches `item`.
        for (int wait = 0; wait < 40 && pager.getCurrentItem() != item; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(item, pager.getCurrentItem());
        // Runs another 500 ms of looper time so the page's scroll finishes before the next step.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the page settles
    }

    @Test
    public void videoViewer_playsPausesSwipesSharesSetsAsAndShowsDetails() throws Exception {
        TestSupport.registerMediaStore();
        // The clips hold only placeholder bytes, so the viewer first shows a thumbnail and keeps
        // the `VideoView` hidden.
        VideoEditor viewer = openViewer(VideoEditor.class, InnerVideoSelectActivity.class, 0,
                TestSupport.addMedia("Clips", "a.mp4", 0),
                TestSupport.addMedia("Clips", "b.mp4", 0),
                TestSupport.addMedia("Clips", "c.mp4", 0));
        String a = InnerVideoSelectActivity.editorVideos.get(0).path;
        File b = new File(InnerVideoSelectActivity.editorVideos.get(1).path);
        TextView counter = viewer.findViewById(R.id.txtCurrentImageNo);
        VideoView video = viewer.findViewById(R.id.videoview);
        View thumbnail = viewer.findViewById(R.id.videothumb);
        View screen = viewer.findViewById(R.id.imageSwitcher);
        ShadowVideoView player = shadowOf(video);
        assertEquals("1/3", counter.getText().toString());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(View.GONE, video.getVisibility());

        // A tap on the screen area shows the video and plays the first path; a second tap pauses
        // it, brings the thumbnail back and sets the play icon; a third plays again.
        tap(screen);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(a, player.getVideoPath());
        assertTrue(video.isPlaying());
        tap(screen);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(R.drawable.ic_btn_play,
                shadowOf(((ImageView) viewer.findViewById(R.id.imgPlay)).getDrawable()).getCreatedFromResId());
        tap(screen);
        assertTrue(video.isPlaying());

        // Swiping right to left goes forward, stops playback and shows the next clip's thumbnail;
        // left to right goes back.
        swipe(screen, 300, 20);
        assertEquals("2/3", counter.getText().toString());
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        swipe(screen, 20, 300);
        assertEquals("1/3", counter.getText().toString());
        swipe(screen, 300, 20);

        // After the last forward swipe the viewer shows the second clip, `b`.
        shareSetAsAndDetails(viewer, b);
    }

    @Test
    public void videoViewer_swipePastTheLastVideoStaysOnIt() throws Exception {
        TestSupport.registerMediaStore();
        // Opened on the last of two clips, a forward swipe leaves the counter at 2/2.
        VideoEditor viewer = openViewer(VideoEditor.class, InnerVideoSelectActivity.class, 1,
                TestSupport.addMedia("Clips", "a.mp4", 0),
                TestSupport.addMedia("Clips", "b.mp4", 0));
        TextView counter = viewer.findViewById(R.id.txtCurrentImageNo);
        View screen = viewer.findViewById(R.id.imageSwitcher);
        swipe(screen, 300, 20);
        assertEquals("2/2", counter.getText().toString());
        swipe(screen, 20, 300);
        assertEquals("1/2", counter.getText().toString());
        // After going back, a tap plays the first clip's path.
        tap(screen);
        assertEquals(InnerVideoSelectActivity.editorVideos.get(0).path,
                shadowOf((VideoView) viewer.findViewById(R.id.videoview)).getVideoPath());
    }

    /** After a pinch, the finger left down pans the content from where it is. */
    @Test
    public void zoomView_panAfterPinchStartsFromTheRemainingFinger() {
        Zoomable_View zoom = new Zoomable_View(RuntimeEnvironment.getApplication());
        View content = new View(zoom.getContext());
        // The 800×800 content fills the 800×800 view exactly, and unlocking zoom lets the pinch
        // scale it.
        zoom.addView(content, 800, 800);
        FrameLayout parent = new FrameLayout(zoom.getContext());
        parent.addView(zoom);
        parent.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 800, 800);
        zoom.zoomLocked = false;

        // Pointer index 1 shifted into the action's index bits (1 << 8 = 256) marks the second
        // finger in pointer down and up actions.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start about 566 px apart on the diagonal and end about 764 px apart, a
        // spread of about 1.35 times, which must scale the content up.
        fingers(zoom, MotionEvent.ACTION_DOWN, 100, 100);
        fingers(zoom, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 500, 500);
        fingers(zoom, MotionEvent.ACTION_MOVE, 70, 70, 530, 530);
        fingers(zoom, MotionEvent.ACTION_MOVE, 30, 30, 570, 570);
        assertTrue(content.getScaleX() > 1f);
        // Once the second finger lifts, the first moves from (30,30) to (40,45); the translation
        // must be exactly (10,15), measured from that finger's last point rather than from the
        // pinch's centre.
        fingers(zoom, MotionEvent.ACTION_POINTER_UP | second, 30, 30, 570, 570);
        fingers(zoom, MotionEvent.ACTION_MOVE, 40, 45);
        assertEquals(10f, content.getTranslationX(), 0.01f);
        assertEquals(15f, content.getTranslationY(), 0.01f);
    }

    /** The dots stop while the bar is off the screen and start again when it is back. */
    @Test
    public void dotsProgressBar_runsOnlyWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] ticks = {0};
        // Each call to `invalidate` counts as one animation tick.
        DotsProgressBar dots = new DotsProgressBar(activity) {
            @Override
            public void invalidate() {
                super.invalidate();
                ticks[0]++;
            }
        };
        activity.setContentView(dots);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ticks[0] > 0);
        ((ViewGroup) dots.getParent()).removeView(dots);
        int stopped = ticks[0];
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(stopped, ticks[0]);
        // Attached again, it must start ticking again.
        activity.setContentView(dots);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ticks[0] > stopped);
    }

    private static void fingers(View view, int action, float... xy) {
        // `xy` holds x,y pairs, so four values make two pointers with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
        }
        long t = SystemClock.uptimeMillis();
        // One event with every pointer, at pressure 1 and with no meta state, from the touchscreen
        // source, dispatched straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Fills the grid's list and sends the intent the album grid sends for a tap on item position. */
    private static <T extends Activity> T openViewer(Class<T> viewer, Class<?> grid, int position, File... files) {
        T activity = viewerController(viewer, grid, position, files).get();
        // Runs the work posted during setup, such as the first page's load, before the test reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> ActivityController<T> viewerController(Class<T> viewer, Class<?> grid, int position, File... files) {
        ArrayList<ImageItem> items = new ArrayList<>();
        // Each file becomes an item whose index is its position, keeping the grid's order.
        for (int i = 0; i < files.length; i++) {
            items.add(new ImageItem(i, files[i].getName(), files[i].getPath(), null, null, false));
        }
        // The viewer reads its list from the grid's static field, so the field must be set before
        // the activity is built.
        if (grid == InnerImageSelectActivity.class) {
            InnerImageSelectActivity.editorImages = items;
        } else {
            InnerVideoSelectActivity.editorVideos = items;
        }
        Intent intent = new Intent();
        // Extra keys are spelled as the grids send them; `activityname` tells the viewer which
        // grid's list to use.
        intent.putExtra("imagePath", items.get(position).path);
        intent.putExtra("totalimage", items.size());
        intent.putExtra("currenrtPosition", position);
        intent.putExtra("arrayType", "open");
        intent.putExtra("activityname", grid.getSimpleName());
        return Robolectric.buildActivity(viewer, intent).setup();
    }

    /** The intent inside the chooser the viewer started last. */
    /** Share and Set as each send the shown file through a chooser; Details names it. Returns the details dialog. */
    private static Dialog shareSetAsAndDetails(Activity viewer, File b) {
        viewer.findViewById(R.id.btnShareImage).performClick();
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(viewer instanceof VideoEditor ? "video/*" : "image/*", share.getType());
        assertEquals(Uri.fromFile(b), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Set as sends `ACTION_ATTACH_DATA` with the file's URI as its data.
        viewer.findViewById(R.id.btnSetWallpaper).performClick();
        Intent setAs = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(b), setAs.getData());

        viewer.findViewById(R.id.btnImageDetails).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(b.getName(), ((TextView) details.findViewById(R.id.txtImageName)).getText().toString());
        assertEquals(b.getPath(), ((TextView) details.findViewById(R.id.txtImagePath)).getText().toString());
        // The window is wide enough for the values, not only for its title.
        shadowOf(Looper.getMainLooper()).idle();
        TextView date = details.findViewById(R.id.txtImageDate);
        assertTrue(date.getWidth() >= date.getPaint().measureText(date.getText().toString()));
        return details;
    }

    private static Intent chosen(Activity activity) {
        // Reads the next started intent directly and unwraps the `ACTION_SEND` or
        // `ACTION_ATTACH_DATA` intent held in the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void touch(View view, int action, long down, long time, float x) {
        // A single pointer at y = 200; `down` is the gesture's start time and `time` is this
        // event's time.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, 200, 0);
        view.dispatchTouchEvent(event);
        // The event is given back to the pool once dispatched.
        event.recycle();
    }

    private static void tap(View view) {
        // Runs a second of looper time first, so each gesture starts well apart from the one
        // before.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 150);
        touch(view, MotionEvent.ACTION_UP, t, t + 50, 150);
    }

    private static void swipe(View view, float fromX, float toX) {
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, fromX);
        // Two middle points at thirds of the way: 300 → 20 passes through about 206.7 and 113.3.
        touch(view, MotionEvent.ACTION_MOVE, t, t + 10, (fromX * 2 + toX) / 3);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 20, (fromX + toX * 2) / 3);
        touch(view, MotionEvent.ACTION_UP, t, t + 30, toX);
    }

    /** The pager's page laid out at the given left edge. */
    private static View pageAt(ViewPager pager, int left) {
        // Finds the child whose left edge matches, since child order need not follow page order;
        // if none matches, the assertion fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == left) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + left);
    }
}
