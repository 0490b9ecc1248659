/*
 * Activity for editing a text sticker: the user types into an AutoFitEditText and styles it with a
 * font, a colour or a bitmap shader (texture or gradient), a shadow, a text alpha and a background
 * image or colour with its own alpha. All current choices live in shared fields. The palette bars,
 * colour dialogs, asset lists and seek bars update these fields and the views together. onCreate
 * builds the views, then posts InitRunnable so that restoreState applies the launch extras after
 * layout. The OK button returns collectState's bundle under the same keys, and
 * KeyboardLayoutListener swaps the lower tool panel in and out as the soft keyboard opens and
 * closes.
 */
package fortune.gallery.newgallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.textassticker.AssetImageAdapter;
import com.textassticker.AutoFitEditText;
import com.textassticker.FontAdapter;
import com.textassticker.HorizontalListView;
import com.textassticker.PaletteBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import fortune.gallery.newgallery.R;
import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressLint("NewApi")
public class TextActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {
	private GridView fontGrid;
	private AutoFitEditText editText;
	private Typeface typeface;
	private TextView hintText;
	private ImageView backgroundImage, keyboardIcon;
	private ImageButton backButton, okButton;
	ImageButton gradientButton, textureButton;
	private RelativeLayout bgLayout, belowLayout, keyboardLayout, fontLayout, colorLayout, shadowLayout, texturesLayout;
	private RelativeLayout fontGridRel, colorRel, texturesRel, bgRel, shadowRel;
	private SeekBar alphaSeekBar, shadowSeekBar, bgAlphaSeekBar;
	private InputMethodManager inputMethodManager;
	/**
	 * Holds the launch extras when there were any. collectState writes into this same bundle, so
	 * keys it does not set are passed back in the result unchanged.
	 */
	private Bundle extras;
	/**
	 * The last tool tab the user opened. It starts as the font tab, and KeyboardLayoutListener
	 * clicks it again when the keyboard closes.
	 */
	View selectedView;
	/**
	 * A bgColor of 0 means no background colour; restoreState only applies a non-zero value.
	 */
	private int textAlpha, bgAlpha = 255, bgColor = 0;
	/**
	 * "0" is the no-selection marker for both. Otherwise each holds an asset path such as
	 * "textures/<name>" or "gradient/<name>".
	 */
	private String bgDrawable = "0", txtGradientImage = "0";
	/**
	 * Set false once the keyboard has been seen open. While it stays false, a layout pass with the
	 * keyboard closed restores selectedView's panel.
	 */
	boolean keyboardHidden = true;
	private String fontPath = "";
	/**
	 * Stay empty until applyStyle runs for that target. onProgressChanged checks shadowHexColor to
	 * decide whether a shadow colour has been chosen yet.
	 */
	String textHexColor = "", shadowHexColor = "";
	private boolean showKeyboard = true;
	int alphaProgress = 100;
	private int shadowColor = Color.parseColor("#7641b6");
	private int shadowProgress = 5;
	private int textColor = Color.parseColor("#4149b6");
	String[] fontNames, gradientNames, textureNames;
	private String text = "";
	int lastProgress = 0, spareCounter = 0;
	PaletteBar paletteBar;
	/**
	 * Names the shader kind now on the text, "textures" or "gradient", or "" for a plain colour.
	 * The remove-gradient and remove-texture buttons act only when it matches their kind.
	 */
	String category = "";

	/**
	 * Paints the asset image as a repeating tile over a destWidth x destHeight bitmap.
	 * Bitmap.createBitmap rejects a zero or negative size, so callers must pass a measured view
	 * size, which is why restoreState runs from a posted runnable.
	 */
	private Bitmap createTiledBitmap(Context ctx, String assetName, int destWidth, int destHeight) {
		Rect rect = new Rect(0, 0, destWidth, destHeight);
		Paint p = new Paint();
		Bitmap b = loadAssetBitmap(ctx, assetName);
		p.setShader(new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		b = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawRect(rect, p);
		return b;
	}
	/**
	 * Decodes an asset into a bitmap. It returns null when the asset cannot be opened, since the
	 * IOException is swallowed, and try-with-resources closes the stream either way.
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetName) {
	     Bitmap bitmap = null;
	     AssetManager assetManager = context.getAssets();
	     try (InputStream in = assetManager.open(assetName)) {
	          bitmap = BitmapFactory.decodeStream(in);
	     } catch (IOException e) {
	     }
	     return bitmap;
	}

	/**
	 * Looks up every view and wires all listeners to this activity or to the inner listener
	 * classes. It must run before anything touches the view fields; an IOException from listing an
	 * asset folder aborts the rest of the wiring.
	 */
	private void initViews() throws IOException {
		fontGrid = (GridView) findViewById(R.id.font_gridview);
		editText = (AutoFitEditText) findViewById(R.id.auto_fit_edit_text);
		backgroundImage = (ImageView) findViewById(R.id.lay_back_txt);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		okButton = (ImageButton) findViewById(R.id.btn_ok);
		hintText = (TextView) findViewById(R.id.hint_txt);
		belowLayout = (RelativeLayout) findViewById(R.id.lay_below);
		keyboardLayout = (RelativeLayout) findViewById(R.id.laykeyboard);
		fontLayout = (RelativeLayout) findViewById(R.id.lay_txtfont);
		colorLayout = (RelativeLayout) findViewById(R.id.lay_txtcolor);
		shadowLayout = (RelativeLayout) findViewById(R.id.lay_txtshadow);
		bgLayout = (RelativeLayout) findViewById(R.id.lay_txtbg);
		texturesLayout = (RelativeLayout) findViewById(R.id.lay_textures);
		gradientButton = (ImageButton) findViewById(R.id.txt_gradient);
		textureButton = (ImageButton) findViewById(R.id.txt_texture);
		fontGridRel = (RelativeLayout) findViewById(R.id.font_grid_rel);
		colorRel = (RelativeLayout) findViewById(R.id.color_rel);
		shadowRel = (RelativeLayout) findViewById(R.id.shadow_rel);
		bgRel = (RelativeLayout) findViewById(R.id.bg_rel);
		texturesRel = (RelativeLayout) findViewById(R.id.rltextures);
		keyboardIcon = (ImageView) findViewById(R.id.ic_kb);
		// The font tab is the default panel to return to after the keyboard closes.
		selectedView = fontLayout;
		keyboardIcon.setOnClickListener(this);
		alphaSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		shadowSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		bgAlphaSeekBar = (SeekBar) findViewById(R.id.seekBar3);
		alphaSeekBar.setProgress(alphaProgress);
		// Shows the hint only while the field is empty.
		editText.addTextChangedListener(new HintVisibilityWatcher());
		findViewById(R.id.txt_bg_none).setOnClickListener(this);
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.listview);
		String[] names = listAssets("textures");
		// Background thumbnails come from the same "textures" asset folder as the text textures.
		// Each adapter is given the folder name, and the click listeners prefix it to the item
		// name to form the asset path.
		AssetImageAdapter adapterBg = new AssetImageAdapter(this,new ArrayList<String>(Arrays.asList(names)), "textures");
		listview.setAdapter(adapterBg);
		listview.setOnItemClickListener(new BgItemClickListener());
		findViewById(R.id.color_picker3).setOnClickListener(new BgColorPicker());
		findViewById(R.id.color_picker2).setOnClickListener(new ShadowColorPicker());
		findViewById(R.id.color_picker1).setOnClickListener(new TextColorPicker());
		HorizontalListView listViewTextures = (HorizontalListView) findViewById(R.id.lvtextures);
		textureNames = listAssets("textures");
		AssetImageAdapter adapterTextures = new AssetImageAdapter(this, new ArrayList<String>(
				 Arrays.asList(textureNames)), "textures");
		listViewTextures.setAdapter(adapterTextures);
		listViewTextures.setOnItemClickListener(new TextureItemClickListener("textures"));
		HorizontalListView listViewTextGradients = (HorizontalListView)  findViewById(R.id.lvgradient);
		gradientNames = listAssets("gradient");
		AssetImageAdapter adapter = new AssetImageAdapter(this,new ArrayList<String>(
				 Arrays.asList(gradientNames)), "gradient");
		listViewTextGradients.setAdapter(adapter);
		listViewTextGradients.setOnItemClickListener(new TextureItemClickListener("gradient"));
		// A background palette colour replaces any background image: bgDrawable is reset to "0"
		// and the image bitmap cleared, so collectState reports only the colour.
		paletteBar = (PaletteBar) findViewById(R.id.palate_rel);
		paletteBar.setListener(new PaletteBar.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				bgDrawable = "0";
				bgColor = color;
				backgroundImage.setImageBitmap(null);
				backgroundImage.setBackgroundColor(bgColor);
				backgroundImage.setVisibility(View.VISIBLE);
			}

		});

		((PaletteBar) findViewById(R.id.palate_shadow))
			.setListener(new PaletteBar.OnColorSelectedListener() {

					 @Override
					 public void onColorSelected(int color) {
						 applyStyle(color, 2);
					 }
			});
		((PaletteBar) findViewById(R.id.palate_color))
				.setListener(new PaletteBar.OnColorSelectedListener() {

					 @Override
					 public void onColorSelected(int color) {
						 applyStyle(color, 1);
					 }
				});
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		keyboardLayout.setOnClickListener(this);
		fontLayout.setOnClickListener(this);
		colorLayout.setOnClickListener(this);
		shadowLayout.setOnClickListener(this);
		bgLayout.setOnClickListener(this);
		texturesLayout.setOnClickListener(this);
		gradientButton.setOnClickListener(this);
		textureButton.setOnClickListener(this);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		shadowSeekBar.setOnSeekBarChangeListener(this);
		bgAlphaSeekBar.setOnSeekBarChangeListener(this);
		// The seek bar listener is already attached here. If this call changes the progress,
		// onProgressChanged draws a radius-5 shadow in the fixed fallback colour, because no
		// shadow colour has been chosen yet.
		shadowSeekBar.setProgress(5);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	/**
	 * Applies a tapped texture or gradient asset as a BitmapShader on the edit text's paint, so
	 * the glyphs are filled with the image instead of a flat colour. The asset path is kept in
	 * txtGradientImage for collectState.
	 */
	class TextureItemClickListener implements OnItemClickListener {
		String type = "";
		TextureItemClickListener(String type) {
			this.type = type;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			Shader shader = null;
			// Textures repeat on both axes. Gradients repeat across but CLAMP down, so below the
			// bitmap's height the last row of pixels is stretched rather than the gradient
			// starting over.
			if (type.equals("textures")) {
				category = type;
				String name = parent.getItemAtPosition(position).toString();
				Bitmap src = loadAssetBitmap(getApplicationContext(), type + "/" + name);
				txtGradientImage = type + "/" + name;
				shader = new BitmapShader(src, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			} else if (type.equals("gradient")) {
				category = type;
				String name = parent.getItemAtPosition(position).toString();
				Bitmap src = loadAssetBitmap(getApplicationContext(), type + "/" + name);
				txtGradientImage = type + "/" + name;
				shader = new BitmapShader(src, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			} else {
				// Any other type leaves the current shader untouched.
				return;
			}
			// Puts the view on a software layer before the shader is set on its paint;
			// restoreState and the remove buttons do the same.
			editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			editText.getPaint().setShader(shader);
		}
	}
	// target 1 sets the text color, target 2 the shadow color
	private void applyStyle(int color, int target) {
		if (target == 1) {
			if (color == 0)
				textColor = Color.WHITE;
			else
				textColor = color;
			// The hex string comes from the raw argument, so a colour of 0 gives "0" even though
			// the text is drawn white. For example, 0xFF4149B6 gives "ff4149b6".
			textHexColor = Integer.toHexString(color);
			txtGradientImage = "0";
			category = "";
			// Picking a plain colour removes any texture or gradient, since a paint shader would
			// override the text colour.
			editText.getPaint().setShader(null);
			editText.setTextColor(textColor);
		} else if (target == 2) {
			shadowColor = color;
			int radius = shadowSeekBar.getProgress();
			shadowHexColor = Integer.toHexString(color);
			editText.setShadowLayer(radius, 0, 0, color);
		}
	}
	// Treats a height difference of more than 128dp as an open soft keyboard
	private boolean isKeyboardVisible(View layout) {
		Rect r = new Rect();
		layout.getWindowVisibleDisplayFrame(r);
		// With a density of 2.0 the threshold is 256 px.
		float threshold = 128 * layout.getResources().getDisplayMetrics().density;
		// The visible frame's bottom moves up by the keyboard's height. For example, a root bottom
		// of 1920 and a frame bottom of 1100 give a difference of 820, above the 256 px threshold.
		int heightDiff = layout.getBottom() - r.bottom;
	    if (heightDiff > threshold) {
	        return true;
	    }
		return false;
	}
	/**
	 * Returns the entry names inside one assets folder, without the folder prefix; callers add
	 * "fonts/", "textures/" or "gradient/" themselves.
	 */
	private String[] listAssets(String dir) throws IOException {
		String[] list = getAssets().list(dir);
		return list;
	}
	/**
	 * Fills the font grid from the "fonts" asset folder. Tapping a font stores "fonts/<name>" in
	 * fontPath, which collectState returns and restoreState reloads.
	 */
	private void initFontList() {
		try {
			fontNames = listAssets("fonts");
		} catch (IOException e) {
			e.printStackTrace();
		}
		final FontAdapter fontAdapter = new FontAdapter(this, new ArrayList<String>(
				 Arrays.asList(fontNames)));
		fontGrid = (GridView) findViewById(R.id.font_gridview);
		fontGrid.setAdapter(fontAdapter);
		fontGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				fontPath = "fonts/" + fontAdapter.getFontName(position);
				Editable editable = editText.getText();
				editText.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
				// The current text is set again after the typeface change, then the view is
				// invalidated.
				editText.setText(editable);
				editText.invalidate();

			}
		});
	}
	/**
	 * Reads each launch extra with the same default as the field initialiser, then pushes the
	 * values into the seek bars and the edit text. Setting the seek bar progress fires
	 * onProgressChanged, which applies the text alpha and shadow radius. It does nothing when the
	 * activity was started without extras.
	 */
	private void restoreState() {
		extras = getIntent().getExtras();
		if (extras != null) {
			text = extras.getString("text", "");
			fontPath = extras.getString("fontName", "");
			textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
			textAlpha = extras.getInt("tAlpha", 100);
			shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
			shadowProgress = extras.getInt("shadowProg", 5);
			bgDrawable = extras.getString("bgDrawable", "0");
			bgColor = extras.getInt("bgColor", 0);
			bgAlpha = extras.getInt("bgAlpha", 255);
			editText.setText(text);
			alphaSeekBar.setProgress(textAlpha);
			shadowSeekBar.setProgress(shadowProgress);
			applyStyle(textColor, 1);
			applyStyle(shadowColor, 2);
			// Read after applyStyle(textColor, 1), which clears the text shader and txtGradientImage.
			// A recorded texture or gradient is shown again with the tiling TextureItemClickListener
			// gives it.
			txtGradientImage = extras.getString("txtgrtimg", "0");
			if (!txtGradientImage.equals("0")) {
				category = txtGradientImage.startsWith("gradient") ? "gradient" : "textures";
				editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				editText.getPaint().setShader(new BitmapShader(loadAssetBitmap(this, txtGradientImage), Shader.TileMode.REPEAT,
						category.equals("gradient") ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT));
			}
			// "0" means no background drawable. Any other value is the asset path BgItemClickListener
			// stored.
			if (!bgDrawable.equals("0")) {
				Bitmap newImage = createTiledBitmap(TextActivity.this, bgDrawable,
						editText.getWidth(), editText.getHeight());
				backgroundImage.setImageBitmap(newImage);
				backgroundImage.setVisibility(View.VISIBLE);
				backgroundImage.postInvalidate();
				backgroundImage.requestLayout();
			}
			if (bgColor != 0) {
				backgroundImage.setBackgroundColor(bgColor);
				backgroundImage.setVisibility(View.VISIBLE);
			}
			// Applies the background alpha through onProgressChanged.
			bgAlphaSeekBar.setProgress(bgAlpha);
			// An empty or unknown fontPath makes createFromAsset throw, and the typeface is then
			// left unchanged.
			try {
				editText.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Packs the current state into the result bundle under the keys restoreState reads. Alphas and
	 * the shadow radius are read from the seek bars rather than from fields.
	 */
	private Bundle collectState() {
		if (extras == null)
			extras = new Bundle();
		// Trimmed and flattened to one line: "  Hi\nthere " becomes "Hi there".
		text = editText.getText().toString().trim().replace("\n", " ");
		extras.putString("text", text);
		extras.putString("fontName", fontPath);
		extras.putInt("tColor", textColor);
		extras.putInt("tAlpha", alphaSeekBar.getProgress());
		extras.putInt("shadowColor", shadowColor);
		extras.putInt("shadowProg", shadowSeekBar.getProgress());
		extras.putString("bgDrawable", bgDrawable);
		extras.putString("txtgrtimg", txtGradientImage);
		extras.putInt("bgColor", bgColor);
		extras.putInt("bgAlpha", bgAlphaSeekBar.getProgress());
		return extras;
	}

	/**
	 * Gives exactly one tab its highlighted "…1" drawable and the normal drawable to the other
	 * five, always on child 0 of each tab layout. An id that matches no tab changes nothing.
	 */
	public void highlightTab(int id) {
		if (id == R.id.laykeyboard) {
			keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
			fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
			colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
			shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
			bgLayout.getChildAt(0).setBackgroundResource(R.drawable.texttex_tbg);
			texturesLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
		}
		if (id == R.id.lay_txtfont) {
			keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
			fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
			colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
			shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
			bgLayout.getChildAt(0).setBackgroundResource(R.drawable.texttex_tbg);
			texturesLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
		}
		if (id == R.id.lay_txtcolor) {
			keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
			fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
			colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
			shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
			bgLayout.getChildAt(0).setBackgroundResource(R.drawable.texttex_tbg);
			texturesLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
		}
		if (id == R.id.lay_txtshadow) {
			keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
			fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
			colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
			shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
			bgLayout.getChildAt(0).setBackgroundResource(R.drawable.texttex_tbg);
			texturesLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
		}
		if (id == R.id.lay_txtbg) {
			keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
			fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
			colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
			shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
			bgLayout.getChildAt(0).setBackgroundResource(R.drawable.texttex_tbg1);
			texturesLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
		}
		if (id == R.id.lay_textures) {
			keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
			fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
			colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
			shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
			bgLayout.getChildAt(0).setBackgroundResource(R.drawable.texttex_tbg);
			texturesLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_ok) {
			// Returns a result only for non-blank text; whitespace-only input shows a warning and
			// the activity stays open.
			if (editText.getText().toString().trim().length() > 0) {
				Intent intent = new Intent();
				intent.putExtras(collectState());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.textlib_warn_text), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.laykeyboard || id == R.id.ic_kb) {
			// Reopening the keyboard resets keyboardHidden. The panel itself is hidden by
			// KeyboardLayoutListener once the keyboard actually appears.
			showKeyboard = true;
			keyboardHidden = true;
			highlightTab(v.getId());
			inputMethodManager.showSoftInput(editText, 0);
		} else if (id == R.id.lay_txtfont) {
			// Each panel tab shows its own panel, hides the other four, shows the lower area,
			// records itself as selectedView and closes the keyboard.
			highlightTab(v.getId());
			selectedView = v;
			fontGridRel.setVisibility(View.VISIBLE);
			colorRel.setVisibility(View.GONE);
			shadowRel.setVisibility(View.GONE);
			bgRel.setVisibility(View.GONE);
			texturesRel.setVisibility(View.GONE);
			belowLayout.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		} else if (id == R.id.lay_txtcolor) {
			highlightTab(v.getId());
			selectedView = v;
			fontGridRel.setVisibility(View.GONE);
			colorRel.setVisibility(View.VISIBLE);
			shadowRel.setVisibility(View.GONE);
			bgRel.setVisibility(View.GONE);
			texturesRel.setVisibility(View.GONE);
			belowLayout.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		} else if (id == R.id.lay_txtshadow) {
			highlightTab(v.getId());
			selectedView = v;
			fontGridRel.setVisibility(View.GONE);
			colorRel.setVisibility(View.GONE);
			shadowRel.setVisibility(View.VISIBLE);
			bgRel.setVisibility(View.GONE);
			texturesRel.setVisibility(View.GONE);
			belowLayout.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		} else if (id == R.id.lay_txtbg) {
			highlightTab(v.getId());
			selectedView = v;
			fontGridRel.setVisibility(View.GONE);
			colorRel.setVisibility(View.GONE);
			shadowRel.setVisibility(View.GONE);
			bgRel.setVisibility(View.VISIBLE);
			texturesRel.setVisibility(View.GONE);
			belowLayout.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		} else if (id == R.id.lay_textures) {
			highlightTab(v.getId());
			selectedView = v;
			fontGridRel.setVisibility(View.GONE);
			colorRel.setVisibility(View.GONE);
			shadowRel.setVisibility(View.GONE);
			bgRel.setVisibility(View.GONE);
			texturesRel.setVisibility(View.VISIBLE);
			belowLayout.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		} else if (id == R.id.txt_bg_none) {
			// Clears both background image and colour, so collectState reports "0" and 0.
			backgroundImage.setVisibility(View.GONE);
			backgroundImage.setImageBitmap(null);
			bgDrawable = "0";
			backgroundImage.setBackgroundColor(0);
			bgDrawable = "0";
			bgColor = 0;
		} else if (id == R.id.txt_gradient) {
			// Removes the text gradient only if a gradient is the current shader, then falls back
			// to the white text colour through applyStyle.
			if(category.equals("gradient")) {
				category = "";
				txtGradientImage = "0";
				editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				editText.getPaint().setShader(null);
				applyStyle(getResources().getColor(R.color.colorTextLibWhite), 1);
			}
		} else if (id == R.id.txt_texture) {
			if(category.equals("textures")) {
				category = "";
				txtGradientImage = "0";
				editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				editText.getPaint().setShader(null);
				applyStyle(getResources().getColor(R.color.colorTextLibWhite), 1);
			}
		}
	}
	/**
	 * Opens a colour dialog seeded with the current shadow colour. OK applies the colour at the
	 * shadow seek bar's radius, and cancel changes nothing.
	 */
	class ShadowColorPicker implements OnClickListener {
		@Override
		public void onClick(View v) {
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(
					TextActivity.this, shadowColor,
					new ShadowColorListener());
			dialog.show();
		}

		class ShadowColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				applyStyle(color, 2);
			}
		}
	}
	/**
	 * Shows the tapped texture as the background image and drops any background colour. The bitmap
	 * is shown as decoded here, while restoreState rebuilds it as a tile sized to the edit text.
	 */
	class BgItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

			backgroundImage.setVisibility(View.VISIBLE);
			String name = parent.getItemAtPosition(position).toString();
			bgDrawable = "textures/" + name;
			bgColor = 0;
			backgroundImage.setBackgroundColor(0);
			Bitmap src = loadAssetBitmap(getApplicationContext(), "textures/" + name);
			backgroundImage.setImageBitmap(src);
		}
	}
	/**
	 * Opens a colour dialog seeded with the current background colour; cancelling keeps it.
	 */
	class BgColorPicker implements OnClickListener {
		@Override
		public void onClick(View v) {
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(
					TextActivity.this, bgColor, new BgColorListener());
			dialog.show();
		}

		class BgColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// A chosen colour drops any background image, matching the background palette
				// listener.
				bgDrawable = "0";
				bgColor = color;
				backgroundImage.setImageBitmap(null);
				backgroundImage.setBackgroundColor(bgColor);
				backgroundImage.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Runs from backgroundImage.post, after the views are in place, so restoreState can read the
	 * edit text's measured size.
	 */
	class InitRunnable implements Runnable {
		@Override
		public void run() {
			restoreState();
			// Clicking the keyboard tab starts the screen with that tab highlighted and the soft
			// input requested.
			keyboardLayout.performClick();
		}
	}
	/**
	 * Runs on every layout pass of the edit text's tree. With the keyboard open it hides the tool
	 * panel and highlights the keyboard tab. Once the keyboard has been seen open and is now
	 * closed, it clicks selectedView again to bring back that panel.
	 */
	class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			if (isKeyboardVisible(editText.getRootView())) {
				belowLayout.setVisibility(View.INVISIBLE);
				highlightTab(R.id.laykeyboard);
				keyboardHidden = false;
			} else {
				if (!keyboardHidden) {
					highlightTab(selectedView.getId());
					selectedView.performClick();
				}
			}
		}
	}
	/**
	 * Only onTextChanged does work: the hint is visible exactly when the text is empty.
	 */
	class HintVisibilityWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0)
				hintText.setVisibility(View.VISIBLE);
			else
				hintText.setVisibility(View.GONE);
		}
	}
	/**
	 * Order matters: inputMethodManager must be set before any click reaches onClick, and
	 * initViews must assign the views before initFontList and the posted InitRunnable use them.
	 * The header title uses the impact font from assets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			initViews();
		} catch (IOException e) {
			e.printStackTrace();
		}
		initFontList();
		backgroundImage.post(new InitRunnable());
		((TextView) findViewById(R.id.headertext)).setTypeface(typeface);
		editText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener());
	}
	/**
	 * One listener serves all three seek bars and tells them apart by id. alphaProgress and
	 * lastProgress take every bar's progress, whichever bar moved.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		alphaProgress = progress;
		lastProgress = progress;
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			// Text alpha is the fraction of the bar's max; with a max of 100, a progress of 50
			// gives 0.5.
			editText.setAlpha((float) seekBar.getProgress() / seekBar.getMax());
		} else if (id == R.id.seekBar2) {
			// Progress is the shadow radius. A fixed colour is used until a shadow colour has been
			// applied through applyStyle.
			if (shadowHexColor.equals(""))
                editText.setShadowLayer(progress, 0, 0, Color.parseColor("#fdab52"));
            else
                editText.setShadowLayer(progress, 0, 0, shadowColor);
		} else if (id == R.id.seekBar3) {
			// Divided by 255 so that bgAlpha, which defaults to 255, maps to full opacity; 128
			// gives about 0.5.
			backgroundImage.setAlpha(((float) progress / 255));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * Opens a colour dialog seeded with the current text colour. OK sends the colour through
	 * applyStyle, which also removes any texture or gradient shader.
	 */
	class TextColorPicker implements OnClickListener {
		@Override
		public void onClick(View v) {
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(
					TextActivity.this, textColor, new TextColorListener());
			dialog.show();
		}

		class TextColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				applyStyle(color, 1);
			}
		}
	}
}
