/*
 * Robolectric tests that use native graphics and open EditActivity on a picture filled with one
 * colour, RED. Each test then drives one editing tool and checks pixels, extras or views. Tools
 * that run as their own screens are started for a result: tap returns the started intent, follow
 * builds that screen from it, the test works its controls, and deliver hands the screen's result
 * code and intent back to the editor. After that, shown reads the bitmap in the editor's main
 * image view. Because the source is a single colour, any untouched pixel must equal RED. Bitmaps
 * and choices pass between screens through static fields in GalleryState and ShapeBlur, and the
 * assertions read those fields directly.
 */
package fortune.gallery.newgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.shape.sticker.view.ShapeStickerView;
import com.textassticker.TextStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import fortune.gallery.newgallery.activity.CropActivity;
import fortune.gallery.newgallery.activity.EditActivity;
import fortune.gallery.newgallery.activity.PaintActivity;
import fortune.gallery.newgallery.activity.ShapeBlur;
import fortune.gallery.newgallery.activity.StickerActivity;
import fortune.gallery.newgallery.activity.TextActivity;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.GalleryState;
import fortune.gallery.newgallery.utils.StoragePaths;

/** The photo editor's filters and adjust, crop, focus blur, paint, text, stickers and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * The channels differ and none sits at an extreme, so grayscale, invert and contrast each
     * change the pixel in a way that can be measured. For example, invert gives rgb(55, 215, 215).
     */
    private static final int RED = Color.rgb(200, 40, 40);

    private EditActivity editor;

    @Before
    public void setUp() throws IOException {
        TestSupport.registerMediaStore();
        File picture = TestSupport.addMedia("Camera", "red.png", RED);
        // The intent the album grid's edit (BaseActivity.openEditor) sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(BitmapHolder.EXTRA_FILE_PATH, picture.getAbsolutePath());
        // setup takes the editor through create, start and resume; idle then runs what those steps
        // posted.
        editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs only the tasks already due; it does not move the clock, so delayed work needs
        // idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the editor started for a result, built from that intent. */
    private <T extends Activity> T follow(ShadowActivity.IntentForResult started, Class<T> screen) {
        // Checking the component first makes a wrong screen fail here, with the class names,
        // instead of later.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        idle();
        return activity;
    }

    private ShadowActivity.IntentForResult tap(int buttonId) {
        editor.findViewById(buttonId).performClick();
        idle();
        // Takes the next recorded start-for-result off the queue; tests pass it to follow and then
        // deliver.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Hands the finished screen's result back to the editor, as the system does. */
    private void deliver(ShadowActivity.IntentForResult started, Activity finished) {
        // The screen must have finished itself before its result is passed back as the system
        // would pass it.
        assertTrue(finished.isFinishing());
        shadowOf(editor).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    private Bitmap shown() {
        // Assumes the editor's image view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta keys; it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down on the slider at the given fraction of its width and lifted there. */
    private static void slide(SeekBar bar, float fraction) {
        // Maps the fraction onto the track inside the padding. For example, with width 300 and
        // padding 10 on each side, 0.5 gives 10 + 0.5 × 280 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        idle();
    }

    private static View filterItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // The item is scrolled into view first because findViewHolderForAdapterPosition returns
        // null for positions that are not bound.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.filter_root);
    }

    /**
     * Depth-first search that returns the first view of the type, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isGrey(int pixel) {
        // Grey here means all three channels are exactly equal.
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    /** A filter from the strip, then brightness, contrast and saturation. */
    @Test
    public void filterThenAdjust() throws Exception {
        editor.findViewById(R.id.ivfilter).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlfilterdata).getVisibility());
        RecyclerView list = editor.findViewById(R.id.filter_listView);
        // The strip has one entry per asset in the filter_thumb folder.
        assertEquals(editor.getAssets().list("filter_thumb").length, list.getAdapter().getItemCount());
        ImageView thumb = filterItem(list, 0).findViewById(R.id.filter_thumb_image);
        // Polls up to 100 times, 50 ms apart, which allows about 5 s for the thumbnail.
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) { // loaded on the image loader's threads
            Thread.sleep(50);
            idle();
        }
        assertNotNull(thumb.getDrawable());

        filterItem(list, 1).performClick(); // Grayscale
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the editor reads the filter back after 1 s
        assertTrue(isGrey(shown().getPixel(10, 10)));

        editor.findViewById(R.id.ivadjust).performClick();
        idle();
        SeekBar brightness = editor.findViewById(R.id.sb_bright);
        assertEquals(View.VISIBLE, brightness.getVisibility());
        slide(brightness, 0.9f);
        // After grayscale the channels are equal, so green above 150 shows that the brightness bar
        // at 90% lifted the pixel well above RED's green of 40.
        assertTrue(Color.green(shown().getPixel(10, 10)) > 150);

        editor.findViewById(R.id.ivcontrast).performClick();
        idle();
        slide((SeekBar) editor.findViewById(R.id.sb_contr), 0f);
        int flat = shown().getPixel(10, 10);
        // Contrast at zero pulls the red channel toward mid-grey 128: RED sits 72 away (200 −
        // 128), and the result must sit closer.
        assertTrue(Math.abs(Color.red(flat) - 128) < Math.abs(Color.red(RED) - 128));

        editor.findViewById(R.id.ivsaturation).performClick();
        idle();
        slide((SeekBar) editor.findViewById(R.id.sb_satu), 0f);
        // Saturation at zero leaves the pixel grey again.
        assertTrue(isGrey(shown().getPixel(10, 10)));
    }

    /** The first entry ("Original") puts back the picture as opened, and only when it was not already chosen. */
    @Test
    public void filterAtPositionZeroRestoresTheOriginal() {
        editor.findViewById(R.id.ivfilter).performClick();
        idle();
        Bitmap original = shown();
        RecyclerView list = editor.findViewById(R.id.filter_listView);
        filterItem(list, 0).performClick(); // already selected: nothing changes
        filterItem(list, 3).performClick(); // Invert
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the editor reads the filter back after 1 s
        // Invert turns RED into rgb(55, 215, 215).
        assertEquals(Color.rgb(255 - Color.red(RED), 255 - Color.green(RED), 255 - Color.blue(RED)), shown().getPixel(10, 10));

        filterItem(list, 0).performClick();
        idle();
        // assertSame requires the exact bitmap object that was shown before any filter, not an
        // equal copy, and the reset flag must be cleared afterwards.
        assertSame(original, shown());
        assertFalse(GalleryState.resetFilter);
    }

    /** Crop to 16:9 after a rotation; Done puts the crop in the editor at its own proportions. */
    @Test
    public void cropReturnsIntoEditor() {
        ShadowActivity.IntentForResult started = tap(R.id.ivcrop);
        CropActivity crop = follow(started, CropActivity.class);
        // Rotation, then the circle button, then 16:9; the assertions below check only the 16:9
        // shape and the colour.
        crop.findViewById(R.id.buttonRotateRight).performClick();
        crop.findViewById(R.id.buttonCircle).performClick();
        crop.findViewById(R.id.button16_9).performClick();
        crop.findViewById(R.id.buttonDone).performClick();
        deliver(started, crop);

        Bitmap result = shown();
        assertSame(GalleryState.croppedBitmap, result);
        // Width must be 16/9 of height within one pixel; for example, height 180 gives width 320.
        // The editor's frame is resized to the same ratio, within two pixels.
        assertEquals(16 * result.getHeight() / 9, result.getWidth(), 1);
        View frame = editor.findViewById(R.id.flframe);
        assertEquals(16 * frame.getHeight() / 9, frame.getWidth(), 2);
        // The centre stays RED because rotating and cropping a single-colour picture cannot change
        // its colour.
        assertEquals(RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    /** Focus blur with another shape, radius and the inverse; Done puts the picture in the editor. */
    @Test
    public void focusBlurReturnsIntoEditor() {
        ShadowActivity.IntentForResult started = tap(R.id.ivfocus);
        ShapeBlur blur = follow(started, ShapeBlur.class);
        blur.findViewById(R.id.shape20).performClick();
        // The static field records the shape chosen.
        assertEquals(20, ShapeBlur.selectedShape);
        ((SeekBar) blur.findViewById(R.id.seekbar)).setProgress(10);
        blur.findViewById(R.id.blurmask).performClick();
        blur.findViewById(R.id.Sdone).performClick();
        // Done leaves its capture in GalleryState.cachedBitmap, as wide as the blur screen's root1
        // frame; the editor must then show that same object.
        Bitmap captured = GalleryState.cachedBitmap;
        View frame = blur.findViewById(R.id.root1);
        assertEquals(frame.getWidth(), captured.getWidth());
        deliver(started, blur);

        assertSame(captured, shown());
    }

    /** Focus blur opens again on shape 1, the shape it highlights. */
    @Test
    public void focusBlurReopensOnTheShapeItShows() {
        // Shape 5 is picked on the first visit; the second visit must start again on shape 1.
        follow(tap(R.id.ivfocus), ShapeBlur.class).findViewById(R.id.shape5).performClick();
        follow(tap(R.id.ivfocus), ShapeBlur.class);
        assertEquals(1, ShapeBlur.selectedShape);
    }

    /** A colour from the picker, a brush size, a stroke and the eraser; save puts the painting in the editor. */
    @Test
    public void paintReturnsIntoEditor() {
        ShadowActivity.IntentForResult started = tap(R.id.ivbrush);
        PaintActivity paint = follow(started, PaintActivity.class);

        paint.findViewById(R.id.naBtnPaintColorPicker).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View swatches = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        float cell = swatches.getWidth() / 12f; // 12 swatches a row; column 8 is hue 240, row 3 full colour
        touch(swatches, MotionEvent.ACTION_UP, 8.5f * cell, 3.5f * cell);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        paint.findViewById(R.id.naBtnPaintPaintBarush).performClick();
        idle();
        slide((SeekBar) paint.findViewById(R.id.brushopacity), 0.5f);
        ViewGroup layer = paint.findViewById(R.id.reldata);
        // The drawing surface is the last child added to the reldata layer.
        View canvas = layer.getChildAt(layer.getChildCount() - 1);
        // A brush stroke along y = 100 from x 20 to 300. The eraser then runs from x 250 to 310.
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, 100);
        touch(canvas, MotionEvent.ACTION_UP, 300, 100);
        paint.findViewById(R.id.btnPaintErase).performClick();
        idle();
        slide((SeekBar) paint.findViewById(R.id.erasepaintopacity), 0.5f);
        touch(canvas, MotionEvent.ACTION_DOWN, 250, 100);
        touch(canvas, MotionEvent.ACTION_UP, 310, 100);
        idle();
        paint.findViewById(R.id.save).performClick();
        deliver(started, paint);

        Bitmap result = shown();
        assertSame(GalleryState.cachedBitmap, result);
        // Blue on the stroke, RED above it at y 10, and RED again where the eraser passed.
        assertEquals(Color.BLUE, result.getPixel(100, 100));
        assertEquals(RED, result.getPixel(100, 10));
        assertEquals(RED, result.getPixel(280, 100)); // erased
    }

    /** Text with a font, colour, shadow, background and texture; OK adds it to the editor. */
    @Test
    public void textIsAddedToEditor() {
        ShadowActivity.IntentForResult started = tap(R.id.ivtext);
        TextActivity text = follow(started, TextActivity.class);
        ((EditText) text.findViewById(R.id.auto_fit_edit_text)).setText("Hello");

        text.findViewById(R.id.lay_txtfont).performClick();
        idle();
        GridView fonts = text.findViewById(R.id.font_gridview);
        // Picks the first font in the grid.
        fonts.performItemClick(fonts.getChildAt(0), 0, 0);
        text.findViewById(R.id.lay_txtcolor).performClick();
        idle();
        View colours = text.findViewById(R.id.palate_color);
        // Touches two thirds of the way along the colour strip, at its vertical middle.
        touch(colours, MotionEvent.ACTION_UP, colours.getWidth() * 2 / 3f, colours.getHeight() / 2f);
        text.findViewById(R.id.lay_txtshadow).performClick();
        idle();
        slide((SeekBar) text.findViewById(R.id.seekBar2), 0.5f);
        text.findViewById(R.id.lay_txtbg).performClick();
        idle();
        View backgrounds = text.findViewById(R.id.palate_rel);
        // x = 0 picks the first background colour, which shows the background view behind the
        // text.
        touch(backgrounds, MotionEvent.ACTION_UP, 0, backgrounds.getHeight() / 2f);
        assertEquals(View.VISIBLE, text.findViewById(R.id.lay_back_txt).getVisibility());
        text.findViewById(R.id.lay_textures).performClick();
        idle();
        AdapterView<?> textures = text.findViewById(R.id.lvtextures);
        textures.performItemClick(textures.getChildAt(0), 0, 0);

        text.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(text).getResultIntent();
        assertEquals("Hello", result.getStringExtra("text"));
        // The font and the texture come back as asset paths, under fonts/ and textures/.
        assertTrue(result.getStringExtra("fontName").startsWith("fonts/"));
        assertTrue(result.getStringExtra("txtgrtimg").startsWith("textures/"));
        int colour = result.getIntExtra("tColor", 0); // two thirds along the hue strip: blue
        assertTrue(Color.blue(colour) > 200 && Color.red(colour) < 20);
        assertEquals(13, result.getIntExtra("shadowProg", 0), 1); // half of 25
        deliver(started, text);

        ViewGroup stickers = editor.findViewById(R.id.txt_stkr_rel);
        // The text comes back as exactly one sticker, which is still selected and so shows its
        // border.
        assertEquals(1, stickers.getChildCount());
        TextStickerView sticker = (TextStickerView) stickers.getChildAt(0);
        assertTrue(sticker.getBorderVisibility());
    }

    /**
     * Presses OK and returns the result set; the screen is not rebuilt, so later calls read the
     * newest result.
     */
    private static Intent ok(TextActivity text) {
        text.findViewById(R.id.btn_ok).performClick();
        return shadowOf(text).getResultIntent();
    }

    /** OK returns the text fill and the background the screen shows, whatever order they were picked in. */
    @Test
    public void textResultKeepsFillAndBackgroundShown() {
        TextActivity text = follow(tap(R.id.ivtext), TextActivity.class);
        ((EditText) text.findViewById(R.id.auto_fit_edit_text)).setText("Hello");
        ImageView back = text.findViewById(R.id.lay_back_txt);
        ((AdapterView<?>) text.findViewById(R.id.lvtextures)).performItemClick(null, 0, 0);
        text.findViewById(R.id.lay_txtbg).performClick();
        idle();
        View backgrounds = text.findViewById(R.id.palate_rel);
        touch(backgrounds, MotionEvent.ACTION_UP, 0, backgrounds.getHeight() / 2f);
        int colour = ((ColorDrawable) back.getBackground()).getColor();
        assertTrue(colour != 0);
        Intent result = ok(text);
        assertTrue(result.getStringExtra("txtgrtimg").startsWith("textures/"));
        // After a background colour, OK keeps the texture fill and returns, as bgColor, the colour
        // the background view shows.
        assertEquals(colour, result.getIntExtra("bgColor", 0));

        ((AdapterView<?>) text.findViewById(R.id.lvgradient)).performItemClick(null, 0, 0);
        result = ok(text);
        assertTrue(result.getStringExtra("txtgrtimg").startsWith("gradient/"));
        assertEquals(colour, result.getIntExtra("bgColor", 0));
        text.findViewById(R.id.lay_txtcolor).performClick();
        idle();
        View colours = text.findViewById(R.id.palate_color);
        touch(colours, MotionEvent.ACTION_UP, colours.getWidth() / 3f, colours.getHeight() / 2f);
        // Choosing a plain text colour replaces the fill image, and txtgrtimg then reads "0".
        assertEquals("0", ok(text).getStringExtra("txtgrtimg"));

        // A background texture leaves no colour behind it, picked straight after a colour or after None.
        text.findViewById(R.id.lay_txtbg).performClick();
        idle();
        AdapterView<?> backTextures = text.findViewById(R.id.listview);
        backTextures.performItemClick(null, 0, 0);
        // A background texture clears the colour behind it, both straight after a colour pick and
        // after None.
        assertEquals(0, ((ColorDrawable) back.getBackground()).getColor());
        touch(backgrounds, MotionEvent.ACTION_UP, 0, backgrounds.getHeight() / 2f);
        text.findViewById(R.id.txt_bg_none).performClick();
        backTextures.performItemClick(null, 0, 0);
        assertEquals(0, ((ColorDrawable) back.getBackground()).getColor());
    }

    /** Opened with the state it returned, the text screen shows its background texture and text fill again. */
    @Test
    public void textScreenRestoresBackgroundAndFill() {
        // The extras are the state that OK returns, fed back in as a new opening intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class).putExtra("text", "Hello")
                .putExtra("bgDrawable", "textures/dots_blue.png").putExtra("txtgrtimg", "gradient/lime.png");
        TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        idle();
        assertNotNull(((ImageView) text.findViewById(R.id.lay_back_txt)).getDrawable());
        // The gradient fill comes back as a shader on the text's paint.
        assertNotNull(((EditText) text.findViewById(R.id.auto_fit_edit_text)).getPaint().getShader());
        assertEquals("gradient/lime.png", ok(text).getStringExtra("txtgrtimg"));
    }

    /** A sticker goes into the crop's and the blur's picture once, without its border. */
    @Test
    public void cropAndBlurTakeInTheStickers() {
        ViewGroup stickers = editor.findViewById(R.id.txt_stkr_rel);
        // A 16 × 16 green bitmap stands in for the sticker the sticker screen would store.
        GalleryState.stickerBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        GalleryState.stickerBitmap.eraseColor(Color.GREEN);
        for (int button : new int[] {R.id.ivcrop, R.id.ivfocus}) {
            ShadowActivity.IntentForResult added = tap(R.id.ivsticker);
            // Returns RESULT_OK with no data, as the sticker screen does, and the editor then adds
            // a sticker from the stored bitmap.
            shadowOf(editor).receiveResult(added.intent, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View sticker = stickers.getChildAt(0);
            ShadowActivity.IntentForResult started = tap(button);
            Bitmap taken = GalleryState.cachedBitmap;
            // x is the sticker's left edge and y its vertical middle. The centre must be green,
            // and the left edge RED, which shows that no border was drawn.
            int x = (int) sticker.getX(), y = (int) (sticker.getY() + sticker.getHeight() / 2);
            assertEquals(Color.GREEN, taken.getPixel(x + sticker.getWidth() / 2, y));
            assertEquals(RED, taken.getPixel(x, y)); // no border
            Activity screen = button == R.id.ivcrop ? follow(started, CropActivity.class) : follow(started, ShapeBlur.class);
            screen.findViewById(button == R.id.ivcrop ? R.id.buttonDone : R.id.Sdone).performClick();
            deliver(started, screen);
            // Returning from crop or blur empties the sticker layer, so the sticker ends up in the
            // picture once and each round starts from no stickers.
            assertEquals(0, stickers.getChildCount());
        }
    }

    /** Error path: OK with no text shows textlib_warn_text and stays. */
    @Test
    public void emptyTextIsRefused() {
        TextActivity text = follow(tap(R.id.ivtext), TextActivity.class);
        text.findViewById(R.id.btn_ok).performClick();
        // The toast must match the string resource, and the screen must stay open.
        assertEquals(text.getString(R.string.textlib_warn_text), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
    }

    /** The first sticker folder's stickers are listed, another folder is picked; a sticker is added, then its alpha and hue. */
    @Test
    public void stickerIsAddedToEditor() throws IOException {
        ShadowActivity.IntentForResult started = tap(R.id.ivsticker);
        StickerActivity screen = follow(started, StickerActivity.class);
        GridView grid = screen.findViewById(R.id.recyclerView);
        String[] badges = screen.getAssets().list("Sticker/Badges");
        assertEquals(badges.length, grid.getAdapter().getCount());
        // Each item is an asset URL built from the folder path and the file name.
        assertEquals("file:///android_asset/Sticker/Badges/" + badges[0], grid.getAdapter().getItem(0));
        AdapterView<?> folders = screen.findViewById(R.id.hlv);
        assertEquals("Shapes", folders.getItemAtPosition(1));
        // Position 1 is the Shapes folder, whose asset count the grid must then match.
        folders.performItemClick(null, 1, 1);
        assertEquals(screen.getAssets().list("Sticker/Shapes").length, grid.getAdapter().getCount());
        idle();

        // Tapping a sticker stores its bitmap in GalleryState and finishes the screen.
        grid.getChildAt(0).findViewById(R.id.imgSticker).performClick();
        assertNotNull(GalleryState.stickerBitmap);
        deliver(started, screen);

        ViewGroup stickers = editor.findViewById(R.id.txt_stkr_rel);
        ShapeStickerView sticker = (ShapeStickerView) stickers.getChildAt(stickers.getChildCount() - 1);
        assertTrue(sticker.getBorderVisbilty());
        for (int tap = 0; tap < 2; tap++) { // the first tap on the selected sticker deselects it
            touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
            touch(sticker, MotionEvent.ACTION_UP, 5, 5);
        }
        idle();
        // Selecting the sticker shows the alpha and hue bars.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seekbar_container).getVisibility());
        slide((SeekBar) editor.findViewById(R.id.alpha_seekBar), 0.5f);
        slide((SeekBar) editor.findViewById(R.id.hue_seekBar), 0.5f);
        // Half of each bar gives 50 for alpha and 180 for hue, within the stated margins.
        assertEquals(50, sticker.getAlphaProg(), 2);
        assertEquals(180, sticker.getHueProg(), 4);
    }

    /** Save asks for storage, then writes a PNG under the edit folder and adds it to the media store. */
    @Test
    public void saveWritesPngAndAddsItToMediaStore() throws IOException {
        // The first press only asks for write access: nothing is written and the editor stays
        // open.
        editor.findViewById(R.id.ibsave).performClick();
        idle();
        assertFalse(editor.isFinishing());
        assertFalse(new File(StoragePaths.EDIT_DIR).exists());
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The grant is recorded on the application as well, so later permission checks agree with
        // the answer passed to the callback.
        shadowOf(editor.getApplication()).grantPermissions(request.requestedPermissions);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // Once access is granted, the save runs and the editor finishes.
        assertTrue(editor.isFinishing());

        File[] saved = new File(StoragePaths.EDIT_DIR).listFiles();
        // Exactly one file is written, and it is a PNG.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(4, in.read(header));
        }
        // These are the first four bytes of the PNG file signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, header);
        assertEquals("New Image Created to " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // An unedited picture saves as solid RED.
        assertEquals(RED, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(5, 5));

        try (Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.MIME_TYPE}, MediaStore.Images.Media.DATA + "=?",
                new String[] {saved[0].getAbsolutePath()}, null)) {
            // The media store gains one row for the saved path, with the MIME type image/png.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("image/png", row.getString(0));
        }
    }
}
