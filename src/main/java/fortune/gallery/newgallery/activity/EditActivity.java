/*
 * Implements a photo editor screen that loads an image from the file path in the launching intent
 * and shows it in a frame sized to the screen width. Text and shape stickers are overlaid as child
 * views of a shared sticker layer. Filters, brightness, contrast and saturation are always rebuilt
 * from originalBitmap, so one adjustment replaces the previous one instead of stacking. Crop,
 * blur, paint, text and sticker work is handed to other screens through startActivityForResult,
 * and their results come back in onActivityResult through static GalleryState fields or, for text,
 * intent extras. Saving snapshots the frame's drawing cache, so stickers are included, then
 * shrinks the snapshot to the display and writes a PNG before notifying the media scanner.
 */
package fortune.gallery.newgallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.shape.sticker.view.ComponentInfo;
import com.shape.sticker.view.ShapeStickerView;
import com.textassticker.TextInfo;
import com.textassticker.TextStickerView;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.FilterAdapter;
import fortune.gallery.newgallery.utils.GalleryState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class EditActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		ShapeStickerView.TouchEventListener, TextStickerView.TouchEventListener {
	/**
	 * Multiplies by the system-wide display density, not the passed context's, and truncates
	 * toward zero; for example 70 dp at density 3.0 gives 210 px, and at density 1.5 gives 105 px.
	 */
	public static int dpToPx(Context context, int positionX) {
		Resources r = context.getResources();
		return (int) (positionX * Resources.getSystem().getDisplayMetrics().density);
	}
	ImageView cropButton, adjustButton, focusButton, brushButton;
	ImageView brightnessButton, contrastButton, saturationButton;
	/**
	 * When true, the next text result replaces the text of the last child in the sticker layer
	 * instead of adding a new sticker, and the flag is cleared after that one use.
	 */
	private boolean editingText = false;
	ImageView textButton, stickerButton;
	LinearLayout bottomLayout, adjustLayout;
	/**
	 * Base image for every filter and adjustment; it changes only when a crop, blur or paint
	 * result arrives or onCreate decodes the file.
	 */
	Bitmap originalBitmap;
	ImageButton saveButton, backButton;
	String filePath;
	ImageView imageView;
	ImageView filterButton;
	RelativeLayout filterDataLayout;
	RecyclerView filterList;
	FrameLayout frameLayout;
	LinearLayout filterLayout;
	GLSurfaceView glSurfaceView;
	/**
	 * Built in bindViews on the GL surface; every new base or adjusted bitmap is passed to it
	 * through b(...) alongside the ImageView update.
	 */
	com.seu.magicfilter.a.b_2 magicFilterView;
	RelativeLayout adjustSeekBarLayout;
	FilterAdapter filterAdapter;
	RelativeLayout textEditLayout, seekbarContainer, mainLayout;
	SeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar;
	SeekBar alphaSeekBar, hueSeekBar, textAlphaSeekBar;
	/**
	 * Shows a non-cancelable progress dialog for each selection, and dismisses it only on the
	 * reset path or inside the bitmap callback.
	 */
	private FilterAdapter.OnFilterSelectedListener filterListener = new FilterAdapter.OnFilterSelectedListener() {
		@Override
		public void onFilterSelected(int position) {
			final ProgressDialog ring = ProgressDialog.show(EditActivity.this, "", "loading...", true, false);

			// The reset flag is one-shot: it is cleared here so the next selection applies a
			// filter again, and processedBitmap then refers to the same object as originalBitmap.
			if (GalleryState.resetFilter) {
				processedBitmap = originalBitmap;
				imageView.setImageBitmap(processedBitmap);
				GalleryState.resetFilter = false;
				ring.dismiss();
				return;
			}

			magicFilterView.a(position);
			Handler handler = new Handler();
			// Give the filter time to render before reading the result back
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					magicFilterView.a(null, new com.seu.magicfilter.utils.c.a_2() {
						@Override
						public void a(Bitmap bitmap) {
							// The callback's bitmap replaces only the displayed image;
							// originalBitmap stays unfiltered, so later adjustments start again
							// from the unfiltered base.
							processedBitmap = bitmap;
							imageView.setImageBitmap(processedBitmap);
							ring.dismiss();
						}
					});
				}
			}, 1000);
		}
	};
	/**
	 * Last filter result; saving reads the frame's drawing cache rather than this field.
	 */
	Bitmap processedBitmap;
	/**
	 * Static so the static hideBorders can reach it; its children are the text and shape stickers
	 * in the order they were added, so the newest is the last child.
	 */
	static RelativeLayout stickerLayer;
	/**
	 * Sticker last chosen by touch or border change; it decides which panel showSelectedControls
	 * opens.
	 */
	View selectedView;
	/**
	 * Last text alpha progress; zero is treated as "never set" when the panel reopens.
	 */
	int textAlpha;

	/**
	 * Centers a 140 dp square sticker on the frame: with a 1080 px wide frame at density 3.0, posX
	 * = 540 − 210 = 330 px and the size is 420 px. The border starts visible so the new sticker
	 * appears selected.
	 */
	private void addSticker(int positionX, Bitmap bitmap) {
		ComponentInfo componentInfo = new ComponentInfo();
		componentInfo.setPosX((float) (frameLayout.getWidth() / 2 - dpToPx(EditActivity.this, 70)));
		componentInfo.setPosY((float) (frameLayout.getHeight() / 2 - dpToPx(EditActivity.this, 70)));
		componentInfo.setWidth(dpToPx(EditActivity.this, 140));
		componentInfo.setHeight(dpToPx(EditActivity.this, 140));

		componentInfo.setRotation(0.0F);
		componentInfo.setResId(positionX);
		componentInfo.setBitmap(bitmap);
		componentInfo.setColorType("colored");
		componentInfo.setComponentType("STICKER");

		ShapeStickerView sticker = new ShapeStickerView(EditActivity.this);
		sticker.setComponentInfo(componentInfo);
		stickerLayer.addView(sticker);
		sticker.setTouchEventListener(EditActivity.this);
		sticker.setBorderVisibility(true);
	}
	/**
	 * Adds a row with the absolute path, PNG MIME type and file name to the external images table;
	 * the returned URI is not used.
	 */
	private static void insertIntoMediaStore(Context mContext, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath()); // file path of image
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DESCRIPTION, file.getName());
		mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

	}
	/**
	 * If write permission is denied, this requests it with code 20 and returns;
	 * onRequestPermissionsResult then retries with BitmapHolder.bitmap, which is why saveImage
	 * stores the snapshot there first. The name comes from the current time to the second, so two
	 * saves within the same second share a name and the second write replaces the first file.
	 */
	private void saveToFile(Bitmap finalBitmap) {
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
			android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 20);
			return;
		}

		Log.v("TAG", "saveImageInCache is called");
		File filepath = Environment.getExternalStorageDirectory();
		String folderPath = filepath.getAbsolutePath() + "/" + getApplicationContext().getString(R.string.app_name);
		String file;

		File dir = new File(folderPath);
		// The mkdirs result is not checked; if the folder cannot be created, opening the stream
		// below throws and the catch shows "Image not saved".
		dir.mkdirs();

		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String format = s.format(new Date());
		String fileName = format + ".png";

		File outFile = new File(dir, fileName);
		outFile.renameTo(outFile);

		// This string names the same file as outFile and is used for the scan broadcasts.
		file = filepath.getAbsolutePath() + "/" + getApplicationContext().getString(R.string.app_name) + "/" + fileName;

		// finish() runs only after the write and the media broadcasts succeed. On any exception
		// the stack trace is printed, a message is shown and the editor stays open.
		try {
			try (FileOutputStream out = new FileOutputStream(outFile)) {
				// PNG is lossless, so Android ignores the quality value 100 for this format.
				finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			}
			File savedFile = new File(file);
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile));
			sendBroadcast(mediaScanIntent);
			scanMediaFile(file);
			insertIntoMediaStore(EditActivity.this, outFile);
			Toast.makeText(getApplicationContext(), "New Image Created to " + new File(file).getPath(), Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Only request code 20 with the first permission granted retries the save; a denial leaves the
	 * editor open with no message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 20 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			saveToFile(BitmapHolder.bitmap);
		}
	}
	/**
	 * Turns off the border of every text and shape sticker, so none appears selected and no border
	 * is drawn into a drawing-cache snapshot. Children of other types are left alone.
	 */
	public static void hideBorders() {
		int count = stickerLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = stickerLayer.getChildAt(i);
			if (child instanceof TextStickerView) {
				TextStickerView customTextView = (TextStickerView) child;
				customTextView.setBorderVisibility(false);
			}
			if (child instanceof ShapeStickerView) {
				ShapeStickerView customShapeSticker = (ShapeStickerView) child;
				customShapeSticker.setBorderVisibility(false);
			}
		}
	}
	/**
	 * Runs on an image tap and before saving, so open panels close and sticker borders are removed
	 * before the frame is captured.
	 */
	private void hideEditPanels() {
		if (textEditLayout.getVisibility() == View.VISIBLE) {
			textEditLayout.setVisibility(View.GONE);
		}
		if (seekbarContainer.getVisibility() == View.VISIBLE) {
			seekbarContainer.setVisibility(View.GONE);
		}
		hideBorders();
	}
	/**
	 * For a text sticker, this opens the text panel and restores the alpha bar to the remembered
	 * textAlpha unless it is zero. For a shape sticker, it opens the sticker panel and hides the
	 * hue bar when the color type is "white".
	 */
	private void showSelectedControls() {
		if (selectedView instanceof TextStickerView) {
			if (textEditLayout.getVisibility() == View.GONE) {// Showing txt options Layout controls
				textEditLayout.setVisibility(View.VISIBLE);
			}
			if (textAlpha != 0) {
				textAlphaSeekBar.setProgress(textAlpha);
			}
		}
		if (selectedView instanceof ShapeStickerView) {

			// Concatenating with "" turns a null color type into the string "null", so equals
			// cannot throw here.
			String colorType = "" + (((ShapeStickerView) selectedView).getColorType());

			if (colorType.equals("white")) {
				hueSeekBar.setVisibility(View.GONE);
			} else {
				hueSeekBar.setVisibility(View.VISIBLE);
			}
			if (seekbarContainer.getVisibility() == View.GONE) { // Showing sticker options layout controls
				seekbarContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Hides borders before capturing so the snapshot holds the image and stickers without
	 * selection frames. It copies the cache before caching is disabled, so the stored bitmap stays
	 * valid after the cache is released.
	 */
	private void cacheDrawing() {
		hideBorders();
		frameLayout.setDrawingCacheEnabled(true);
		GalleryState.cachedBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
		frameLayout.setDrawingCacheEnabled(false);
	}
	/**
	 * Draws src into a new ARGB_8888 bitmap through a saturation color matrix: 0 gives grayscale,
	 * 1 leaves colors unchanged, and values above 1 strengthen them. The source is not modified.
	 */
	public Bitmap saturate(Bitmap src, float settings) {
		int width = src.getWidth();
		int height = src.getHeight();

		Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(bitmapResult);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(settings);
		ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixColorFilter);
		canvasResult.drawBitmap(src, 0, 0, paint);
		return bitmapResult;
	}
	/**
	 * Listener callback from the sticker views; it hides both panels whichever sticker is
	 * selected.
	 */
	@Override
	public void onHidePanels() {
		seekbarContainer.setVisibility(View.GONE);
		textEditLayout.setVisibility(View.GONE);
	}
	/**
	 * The value "gone" means the sticker's border was just hidden. A sticker that was not selected
	 * becomes selected, shape values are loaded into the alpha and hue bars, and both panels
	 * close. Any other value reopens the controls for the current selection. This follows the same
	 * steps as onTouchDown except for hiding the other borders.
	 */
	@Override
	public void onBorderVisibility(View sticker, String borderVisible) {
		if (borderVisible.equals("gone")) {
			if (sticker != selectedView) {
				selectedView = sticker;
				if (selectedView instanceof ShapeStickerView) {
					alphaSeekBar.setProgress(((ShapeStickerView) selectedView).getAlphaProg());
					hueSeekBar.setProgress(((ShapeStickerView) selectedView).getHueProg());
				} else {
					seekbarContainer.setVisibility(View.GONE);
				}
			}
			if (selectedView instanceof ShapeStickerView) {
				textEditLayout.setVisibility(View.GONE);
				seekbarContainer.setVisibility(View.GONE);
			}
			if (selectedView instanceof TextStickerView) {
				textEditLayout.setVisibility(View.GONE);
				seekbarContainer.setVisibility(View.GONE);
			}
		} else {
			showSelectedControls();
		}

	}
	/**
	 * Broadcasts a scan request for the file URI so gallery apps pick up the new image.
	 */
	public void scanMediaFile(String photoPath) {

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File mediaFile = new File(photoPath);
		Uri contentUri = Uri.fromFile(mediaFile);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}
	/**
	 * Required by both sticker listener interfaces; a delete changes nothing in this screen.
	 */
	@Override
	public void onDelete() {
	}
	/**
	 * Must run before any field is used; onCreate calls it before decoding the image. Filter
	 * entries come from the names in the filter_thumb asset folder. If listing that folder throws,
	 * the list has no adapter and no filter can be chosen. All buttons route to onClick and all
	 * seek bars route to this activity.
	 */
	public void bindViews() {
		glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview_image);
		filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
		magicFilterView = new com.seu.magicfilter.a.b_2(this, glSurfaceView);
		filterList = (RecyclerView) findViewById(R.id.filter_listView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		filterList.setLayoutManager(layoutManager);

		try {
			String[] thumbs = getAssets().list("filter_thumb");
			filterAdapter = new FilterAdapter(getApplicationContext(), thumbs);
			filterList.setAdapter(filterAdapter);
			filterAdapter.setOnFilterSelectedListener(filterListener);

		} catch (IOException e) {
			e.printStackTrace();
		}

		imageView = (ImageView) findViewById(R.id.img);
		backButton = (ImageButton) findViewById(R.id.imgback);
		saveButton = (ImageButton) findViewById(R.id.ibsave);
		frameLayout = (FrameLayout) findViewById(R.id.flframe);

		mainLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		textEditLayout = (RelativeLayout) findViewById(R.id.lay_textEdit);

		alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekBar);
		hueSeekBar = (SeekBar) findViewById(R.id.hue_seekBar);
		textAlphaSeekBar = (SeekBar) findViewById(R.id.seekBar2);

		stickerLayer = (RelativeLayout) findViewById(R.id.txt_stkr_rel);

		seekbarContainer = (RelativeLayout) findViewById(R.id.seekbar_container);

		textButton = (ImageView) findViewById(R.id.ivtext);
		stickerButton = (ImageView) findViewById(R.id.ivsticker);

		textButton.setOnClickListener(this);
		stickerButton.setOnClickListener(this);

		alphaSeekBar.setOnSeekBarChangeListener(this);
		hueSeekBar.setOnSeekBarChangeListener(this);
		textAlphaSeekBar.setOnSeekBarChangeListener(this);

		adjustSeekBarLayout = (RelativeLayout) findViewById(R.id.rlsbadjust);
		bottomLayout = (LinearLayout) findViewById(R.id.llbtm);
		adjustLayout = (LinearLayout) findViewById(R.id.lladjust);
		brightnessSeekBar = (SeekBar) findViewById(R.id.sb_bright);
		contrastSeekBar = (SeekBar) findViewById(R.id.sb_contr);
		saturationSeekBar = (SeekBar) findViewById(R.id.sb_satu);

		brightnessSeekBar.setOnSeekBarChangeListener(this);
		contrastSeekBar.setOnSeekBarChangeListener(this); // To use this class as a listener to those SeekBars
		saturationSeekBar.setOnSeekBarChangeListener(this);

		filterDataLayout = (RelativeLayout) findViewById(R.id.rlfilterdata);
		filterButton = (ImageView) findViewById(R.id.ivfilter);
		cropButton = (ImageView) findViewById(R.id.ivcrop);
		adjustButton = (ImageView) findViewById(R.id.ivadjust);
		focusButton = (ImageView) findViewById(R.id.ivfocus);
		brushButton = (ImageView) findViewById(R.id.ivbrush);

		brightnessButton = (ImageView) findViewById(R.id.ivbrightness);
		contrastButton = (ImageView) findViewById(R.id.ivcontrast);
		saturationButton = (ImageView) findViewById(R.id.ivsaturation);

		imageView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		adjustButton.setOnClickListener(this);
		focusButton.setOnClickListener(this);
		brushButton.setOnClickListener(this);
		brightnessButton.setOnClickListener(this);
		contrastButton.setOnClickListener(this);
		saturationButton.setOnClickListener(this);

	}
	/**
	 * Starts from originalBitmap, so any earlier filter or adjustment is discarded. The value is
	 * (progress − 100) / 156: progress 100 gives 0 (unchanged), 0 gives about −0.64, and 256 gives
	 * 1.0.
	 */
	public void applyBrightness() {
		if (originalBitmap != null) {
			int brightnessProgress = brightnessSeekBar.getProgress();
			float brightnessValue = (brightnessProgress - 100F) / 156F;

			GPUImage mGPUImage;
			GPUImageBrightnessFilter brightnessFilter;
			mGPUImage = new GPUImage(getApplicationContext());
			mGPUImage.setImage(originalBitmap);
			brightnessFilter = new GPUImageBrightnessFilter();
			brightnessFilter.setBrightness(brightnessValue);
			mGPUImage.setFilter(brightnessFilter);
			magicFilterView.b(mGPUImage.getBitmapWithFilterApplied());
			imageView.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());
		}
	}
	/**
	 * Progress 0 is replaced by 10, so the lowest reachable value is 10/60 ≈ 0.17; 60 gives 1.0,
	 * which leaves contrast unchanged, and 120 gives 2.0. Only zero is replaced, so progress 1
	 * still gives about 0.017.
	 */
	public void applyContrast() {
		if (originalBitmap != null) {
			int contrastProgress = contrastSeekBar.getProgress();

			if (contrastProgress <= 0) {
				contrastProgress = 10;
			}
			float contrastNewValue = contrastProgress / 60.0f;

			GPUImage mGPUImage;
			GPUImageContrastFilter contrastFilter;
			mGPUImage = new GPUImage(getApplicationContext());
			mGPUImage.setImage(originalBitmap);
			contrastFilter = new GPUImageContrastFilter();
			contrastFilter.setContrast(contrastNewValue);

			mGPUImage.setFilter(contrastFilter);
			magicFilterView.b(mGPUImage.getBitmapWithFilterApplied());
			imageView.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());
		}
	}
	/**
	 * Like the other adjustments, this starts from originalBitmap. Progress 50 gives 1.0
	 * (unchanged), 25 gives 0.5, and 0 gives grayscale.
	 */
	public void applySaturation() {
		if (originalBitmap != null) {
			int saturationProgress = saturationSeekBar.getProgress();
			float saturationNewValue = saturationProgress / 50.0f;

			Bitmap bitmap = originalBitmap;

			magicFilterView.b(saturate(bitmap, saturationNewValue));
			imageView.setImageBitmap(saturate(bitmap, saturationNewValue));
		}

	}
	/**
	 * Captures the frame with its stickers, then shrinks the copy to fit the display while keeping
	 * the aspect ratio. A portrait image is checked against the height first and a landscape one
	 * against the width first. Example: a 1080×2400 snapshot on a 1080×1920 display becomes
	 * 864×1920, because 1080·1920/2400 = 864 in integer math, and the width check then does
	 * nothing.
	 */
	public void saveImage() {

		//Saving Image
		frameLayout.setDrawingCacheEnabled(true);
		BitmapHolder.bitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
		// Bitmap.setConfig exists only from API 19, so older devices keep the drawing cache's own
		// config.
		if (Build.VERSION.SDK_INT >= 19) {
			BitmapHolder.bitmap.setConfig(Bitmap.Config.ARGB_8888);
		}
		frameLayout.setDrawingCacheEnabled(false);

		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		if (BitmapHolder.bitmap.getHeight() > BitmapHolder.bitmap.getWidth()) {
			if (BitmapHolder.bitmap.getHeight() > displayHeight) {
				BitmapHolder.bitmap = Bitmap.createScaledBitmap(BitmapHolder.bitmap, BitmapHolder.bitmap.getWidth() * displayHeight / BitmapHolder.bitmap.getHeight(), displayHeight, false);
			}
			if (BitmapHolder.bitmap.getWidth() > displayWidth) {
				BitmapHolder.bitmap = Bitmap.createScaledBitmap(BitmapHolder.bitmap, displayWidth, BitmapHolder.bitmap.getHeight() * displayWidth / BitmapHolder.bitmap.getWidth(), false);

			}
		} else {
			if (BitmapHolder.bitmap.getWidth() > displayWidth) {
				BitmapHolder.bitmap = Bitmap.createScaledBitmap(BitmapHolder.bitmap, displayWidth, BitmapHolder.bitmap.getHeight() * displayWidth / BitmapHolder.bitmap.getWidth(), false);

			}

			if (BitmapHolder.bitmap.getHeight() > displayHeight) {
				BitmapHolder.bitmap = Bitmap.createScaledBitmap(BitmapHolder.bitmap, BitmapHolder.bitmap.getWidth() * displayHeight / BitmapHolder.bitmap.getHeight(), displayHeight, false);

			}
		}
		saveToFile(BitmapHolder.bitmap);
	}
	/**
	 * Only RESULT_OK results are handled; a canceled screen leaves the image and stickers
	 * unchanged. The request codes match those used in onClick: 101 for crop, 5 for blur, 10 for
	 * paint, 3 for text and 2 for sticker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) { // crop
				originalBitmap = GalleryState.croppedBitmap;
				// The frame is sized for the crop as onCreate sizes it for the original.
				float scalingFactor = (float) getResources().getDisplayMetrics().widthPixels / Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
				// Example: a 800×600 crop on a 1080 px wide screen gives a factor of 1.35 and a
				// 1080×810 frame.
				frameLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (originalBitmap.getWidth() * scalingFactor), (int) (originalBitmap.getHeight() * scalingFactor)));
				magicFilterView.b(originalBitmap);
				imageView.setImageBitmap(originalBitmap);
				// The crop result already holds the stickers.
				stickerLayer.removeAllViews();
			} else if (requestCode == 5 || requestCode == 10) { // shape blur or paint
				// Both screens return their result through GalleryState.cachedBitmap, which
				// onClick filled before launching them: with the whole frame for blur, and with
				// the bare originalBitmap for paint.
				originalBitmap = GalleryState.cachedBitmap;
				magicFilterView.b(originalBitmap);
				imageView.setImageBitmap(originalBitmap);
				// The blur result already holds the stickers; the paint result does not.
				if (requestCode == 5) {
					stickerLayer.removeAllViews();
				}
			} else if (requestCode == 3) { // text
				// Each missing extra falls back to a default; for example, the width and height
				// default to 200 dp converted by dpToPx.
				Bundle savedInstanceState = data.getExtras();
				TextInfo textInfo = new TextInfo();
				textInfo.setPosX((float) savedInstanceState.getInt("X", 0));
				textInfo.setPosY((float) savedInstanceState.getInt("Y", 0));
				textInfo.setWidth(savedInstanceState.getInt("wi", dpToPx(EditActivity.this, 200)));
				textInfo.setHeight(savedInstanceState.getInt("he", dpToPx(EditActivity.this, 200)));
				textInfo.setText(savedInstanceState.getString("text", ""));
				textInfo.setFontName(savedInstanceState.getString("fontName", ""));
				textInfo.setTextColor(savedInstanceState.getInt("tColor", Color.parseColor("#4149b6")));
				textInfo.setTextAlpha(savedInstanceState.getInt("tAlpha", 100));
				textInfo.setShadowColor(savedInstanceState.getInt("shadowColor", Color.parseColor("#7641b6")));
				textInfo.setShadowProg(savedInstanceState.getInt("shadowProg", 5));
				textInfo.setBgColor(savedInstanceState.getInt("bgColor", 0));
				textInfo.setBgDrawable(savedInstanceState.getString("bgDrawable", "0"));
				textInfo.setTxtGrtImg(savedInstanceState.getString("txtgrtimg", "0"));
				textInfo.setBgAlpha(savedInstanceState.getInt("bgAlpha", 255));

				textInfo.setRotation(savedInstanceState.getFloat("rotation", 0));

				// The sticker being edited is taken to be the last child of the sticker layer.
				if (editingText) {
					int count = stickerLayer.getChildCount();
					TextStickerView customTextView = (TextStickerView) stickerLayer.getChildAt(count - 1);
					customTextView.setTextInfo(textInfo);
					editingText = false;
				} else {
					TextStickerView customTextView = new TextStickerView(EditActivity.this);
					stickerLayer.addView(customTextView);
					customTextView.setTextInfo(textInfo);
					customTextView.setTouchEventListener(EditActivity.this);
					customTextView.setBorderVisibility(true);
				}
			} else if (requestCode == 2) { // sticker

				// Borders are cleared first so that only the new sticker appears selected;
				// resource id 0 is stored with it.
				hideBorders();
				addSticker(0, GalleryState.stickerBitmap);

			}
		}
	}

	/**
	 * While the adjust panel is open, back only closes it and restores the bottom bar; otherwise
	 * the editor finishes without saving.
	 */
	@Override
	public void onBackPressed() {
		if (adjustLayout.getVisibility() == View.VISIBLE) {
			adjustSeekBarLayout.setVisibility(View.GONE);
			adjustLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivcrop:
				// Stores the frame as displayed, stickers included without borders, in
				// GalleryState.cachedBitmap before the crop screen opens.
				cacheDrawing();
				filterDataLayout.setVisibility(View.GONE);
				startActivityForResult(new Intent(EditActivity.this, CropActivity.class), 101);
				break;

			case R.id.ivfilter:
				filterLayout.setVisibility(View.VISIBLE);
				filterDataLayout.setVisibility(View.VISIBLE);
				break;

			// The adjust panel always opens with the brightness bar shown and the brightness icon
			// tinted; a color filter of 0 removes the tint from the other two icons.
			case R.id.ivadjust:
				filterDataLayout.setVisibility(View.GONE);

				brightnessSeekBar.setVisibility(View.VISIBLE);
				contrastSeekBar.setVisibility(View.GONE);
				saturationSeekBar.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				adjustLayout.setVisibility(View.VISIBLE);
				adjustSeekBarLayout.setVisibility(View.VISIBLE);
				brightnessButton.setColorFilter(getResources().getColor(R.color.custom_main));
				contrastButton.setColorFilter(0);
				saturationButton.setColorFilter(0);

				break;
			case R.id.ivbrightness:
				brightnessSeekBar.setVisibility(View.VISIBLE);
				contrastSeekBar.setVisibility(View.GONE);
				saturationSeekBar.setVisibility(View.GONE);

				brightnessButton.setColorFilter(getResources().getColor(R.color.custom_main));
				contrastButton.setColorFilter(0);
				saturationButton.setColorFilter(0);
				break;

			case R.id.ivcontrast:
				brightnessSeekBar.setVisibility(View.GONE);
				contrastSeekBar.setVisibility(View.VISIBLE);
				saturationSeekBar.setVisibility(View.GONE);

				brightnessButton.setColorFilter(0);
				contrastButton.setColorFilter(getResources().getColor(R.color.custom_main));
				saturationButton.setColorFilter(0);
				break;

			case R.id.ivsaturation:
				brightnessSeekBar.setVisibility(View.GONE);
				contrastSeekBar.setVisibility(View.GONE);
				saturationSeekBar.setVisibility(View.VISIBLE);

				brightnessButton.setColorFilter(0);
				contrastButton.setColorFilter(0);
				saturationButton.setColorFilter(getResources().getColor(R.color.custom_main));
				break;

			case R.id.ivfocus:
				filterDataLayout.setVisibility(View.GONE);
				// Stores the frame as displayed, stickers included without borders, before the blur
				// screen opens.
				cacheDrawing();
				startActivityForResult(new Intent(EditActivity.this, ShapeBlur.class), 5);
				break;
			case R.id.ivbrush:
				filterDataLayout.setVisibility(View.GONE);
				// Paint receives the base image without stickers, so the sticker views stay on the
				// layer and are kept when the result returns.
				GalleryState.cachedBitmap = originalBitmap;
				startActivityForResult(new Intent(EditActivity.this, PaintActivity.class), 10);
				break;

			case R.id.ivtext:
				filterDataLayout.setVisibility(View.GONE);
				startActivityForResult(new Intent(getApplicationContext(), TextActivity.class), 3);
				break;

			case R.id.ivsticker:
				filterDataLayout.setVisibility(View.GONE);
				startActivityForResult(new Intent(getApplicationContext(), StickerActivity.class), 2);
				break;

			case R.id.img:
				hideEditPanels();
				break;

			case R.id.imgback:
				onBackPressed();
				break;

			// With the adjust panel open, the first press only closes it, so a second press is
			// needed to save.
			case R.id.ibsave:
				hideEditPanels();
				if (adjustLayout.getVisibility() == View.VISIBLE) {
					adjustSeekBarLayout.setVisibility(View.GONE);
					adjustLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					saveImage();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * The layout and bindViews must come before decoding, because the frame and the filter view
	 * are sized and fed here. The file is decoded at full size with default options.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bindViews();
		filePath = getIntent().getStringExtra(BitmapHolder.EXTRA_FILE_PATH);
		File imgFile = new File(filePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		originalBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;
		float scalingFactor = 1f;
		// Use the smaller of the two ratios so the frame fits the screen width
		if (((float) displayWidth / (float) originalBitmap.getWidth()) > ((float) displayWidth / (float) originalBitmap.getHeight())) {
			scalingFactor = (float) displayWidth / (float) originalBitmap.getHeight();
		} else {
			scalingFactor = (float) displayWidth / (float) originalBitmap.getWidth();
		}
		int originalWidth = originalBitmap.getWidth();
		int originalHeight = originalBitmap.getHeight();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((float) originalBitmap.getWidth() * scalingFactor), (int) ((float) originalBitmap.getHeight() * scalingFactor));
		frameLayout.setLayoutParams(layoutParams);
		magicFilterView.b(originalBitmap);
		imageView.setImageBitmap(originalBitmap);
	}

	/**
	 * Alpha and hue go to every shape sticker with a visible border, and text alpha goes to every
	 * text sticker with a visible border, not only selectedView. fromUser is ignored, so the
	 * setProgress calls in onTouchDown and onBorderVisibility also arrive here.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch (seekBar.getId()) {

			case R.id.alpha_seekBar:
				int countS = stickerLayer.getChildCount(); // Sticker alpha
				for (int i = 0; i < countS; i++) {
					View viewG = stickerLayer.getChildAt(i);
					if (viewG instanceof ShapeStickerView) {
						ShapeStickerView customShapeSticker = (ShapeStickerView) viewG;
						if (customShapeSticker.getBorderVisbilty()) {
							customShapeSticker.setAlphaProg(progress);
						}
					}
				}
				break;
			case R.id.hue_seekBar: // COLOR
				int countG = stickerLayer.getChildCount();
				for (int i = 0; i < countG; i++) {
					View viewG = stickerLayer.getChildAt(i);
					if (viewG instanceof ShapeStickerView) {
						ShapeStickerView customShapeSticker = (ShapeStickerView) viewG;
						if (customShapeSticker.getBorderVisbilty()) {
							customShapeSticker.setHueProg(progress);
						}
					}
				}
				break;
			case R.id.seekBar2: // Text Alpha
				// Remembered so showSelectedControls can restore the bar when the text panel
				// reopens.
				textAlpha = progress;
				int count = stickerLayer.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = stickerLayer.getChildAt(i);
					if (view instanceof TextStickerView) {
						TextStickerView customTextView = (TextStickerView) view;
						if (customTextView.getBorderVisibility()) {
							customTextView.setTextAlpha(progress);
						}
					}
				}
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Brightness, contrast and saturation are applied only when a drag ends, because
	 * onProgressChanged has no case for their bars.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {

			case R.id.sb_satu:
				applySaturation();
				break;

			case R.id.sb_contr:
				applyContrast();
				break;
			case R.id.sb_bright:
				applyBrightness();
				break;
		}
	}

	/**
	 * A touch on another sticker clears all borders, selects that sticker and loads its stored
	 * alpha and hue into the bars. Both panels stay hidden while the touch lasts, and onTouchUp
	 * reopens the controls for the selection.
	 */
	@Override
	public void onTouchDown(View view) {
		if (view != selectedView) {
			hideBorders();
			selectedView = view;
			if (selectedView instanceof ShapeStickerView) {
				alphaSeekBar.setProgress(((ShapeStickerView) selectedView).getAlphaProg());
				hueSeekBar.setProgress(((ShapeStickerView) selectedView).getHueProg());
			} else {
				seekbarContainer.setVisibility(View.GONE);
			}
		}
		if (selectedView instanceof ShapeStickerView) {
			textEditLayout.setVisibility(View.GONE);
			seekbarContainer.setVisibility(View.GONE);
		}
		if (selectedView instanceof TextStickerView) {
			textEditLayout.setVisibility(View.GONE);
			seekbarContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the panel that matches the sticker chosen in onTouchDown once the touch ends.
	 */
	@Override
	public void onTouchUp(View view) {
		showSelectedControls();
	}
}
