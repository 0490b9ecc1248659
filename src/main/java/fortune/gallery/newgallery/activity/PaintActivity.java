/*
 * Builds a full-screen drawing editor: the source image is shown in a layout scaled to fit the
 * display, and a paint view of type c is added on top. Toolbar buttons switch that view between
 * brush, eraser and colour choice, and two seek bars send it brush and eraser sizes. The chosen
 * colour and both sizes are also written to e.c, e.d and e.e. onCreate reads e.c back as the
 * starting colour. The save button hands the editor frame to saveLayoutBitmap, while back and the
 * back arrow go through onBackPressed.
 */
package fortune.gallery.newgallery.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.g.c;
import com.g.e;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.utils.GalleryState;

import java.io.File;

/**
 * Drawing screen over GalleryState.cachedBitmap, which must be set before this activity starts. On save,
 * the edited frame is left in GalleryState.cachedBitmap and the result is RESULT_OK (-1).
 */
public class PaintActivity extends Activity {
	/**
	 * Created in onCreate and added to dataLayout. Every tool button and seek bar acts on this one
	 * instance.
	 */
	public c paintView;
	RelativeLayout dataLayout,imageLayout;
	ImageView backButton,eraseButton,paintBrushButton,colorPickerButton,saveButton;
	String folderName;
    public File saveDirectory;
    SeekBar brushOpacitySeekBar, eraseOpacitySeekBar;
	LinearLayout paintToolsLayout;
    boolean paintReady = false;


    /**
     * Returns <external storage>/<folderName>, creating it if it is missing. If mkdirs fails, the
     * storage root itself is returned instead. folderName must be assigned first, as onCreate does
     * with the app name.
     */
    private File getSaveDirectory() {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
            	  folder = Environment.getExternalStorageDirectory();
            }
        }

        return folder;
    }

    private void showColorPicker() {
        // onColorSelected does nothing, so a colour takes effect only when the positive button is
        // pressed. The wheel always opens on white, whatever the current brush colour.
        ColorPickerDialogBuilder.with(PaintActivity.this).setTitle("Choose color").initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
            
            }
        }).setPositiveButton("ok", new ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int selectedColor, Integer[] allColors) {
						  // The colour goes to the paint view and to e.c, which the next onCreate
						  // passes to setPaintColor as the starting colour.
						  paintView.setPaintColor(selectedColor);
						  e.c = selectedColor;
		            	StringBuilder buss = null;
		                if (allColors != null) {
		                	 for (Integer color : allColors) {
		                         if (color == null)
		                             continue;
		                         if (buss == null)
		                             buss = new StringBuilder("Color List:");
		                         buss.append("\r\n#" + Integer.toHexString(color).toUpperCase());
		                     }
		                }
					}
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).showColorEdit(true).setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright)).build().show();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paint);
		// Keeps the screen on while drawing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        int displayHeight = metrics.heightPixels;
	        int displayWidth = metrics.widthPixels;
	       imageLayout=(RelativeLayout) findViewById(R.id.relimage);
	       backButton=(ImageView) findViewById(R.id.iv_paint_back);
	        backButton.setOnClickListener(new android.view.View.OnClickListener() {
	         	@Override
	        	public void onClick(View v) {
	        		onBackPressed();
	        	}
	          });
	        float scaleX = displayWidth / (float)GalleryState.cachedBitmap.getWidth();
	        float scaleY = displayWidth / (float) GalleryState.cachedBitmap.getHeight();
	        
	        // The smaller factor wins. Example: a 1080 px wide display and a 2160x1080 bitmap give
	        // scaleX 0.5 and scaleY 1.0. The layout becomes 2160*0.5 by 1080*0.5, which is
	        // 1080x540, centred in its parent.
	        float scale = (scaleX > scaleY ? scaleY : scaleX);

	        int newImageWidth = GalleryState.cachedBitmap.getWidth();
	        int newImageHeight = GalleryState.cachedBitmap.getHeight();

	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 
	        		(int)(GalleryState.cachedBitmap.getWidth() * scale),
	        		(int)(GalleryState.cachedBitmap.getHeight() * scale));
	        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	        
	        imageLayout.setLayoutParams(params);
	        ImageView ivOrig = (ImageView) findViewById(R.id.ivimg);
	        ivOrig.setImageBitmap(GalleryState.cachedBitmap);	         
	        

	        dataLayout = (RelativeLayout) findViewById(R.id.reldata);
	        paintView = new c(this);
	        // The paint view is added to dataLayout after the original image has been set on
	        // ivOrig.
	        dataLayout.addView(paintView);
	        paintView.setPaintColor(e.c);
            paintToolsLayout = (LinearLayout) findViewById(R.id.paintlinar);
            saveButton = (ImageView) findViewById(R.id.save);
            // Must be assigned before getSaveDirectory runs, because that method builds its path
            // from folderName.
            folderName = getResources().getString(R.string.app_name);
 	        saveDirectory = getSaveDirectory();
 	        // The editor starts in brush mode: tools visible, painting on, magic brush off.
 	        this.paintToolsLayout.setVisibility(View.VISIBLE);
                  paintView.setPainting(true);
                  paintView.setMagicBrush(false);
                  paintView.getPaintPercentageSize();
                  paintBrushButton=(ImageView)findViewById(R.id.naBtnPaintPaintBarush);
                  // This listener uses the seek bars, which are only assigned further down. That
                  // works because a click can only arrive after onCreate has returned.
                  paintBrushButton.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View arg0) {
        					  paintView.setPainting(true);
                              paintView.setErase(false);
                              paintView.setMagicBrush(false);
                              brushOpacitySeekBar.setVisibility(View.VISIBLE);
                              eraseOpacitySeekBar.setVisibility(View.GONE);
        				}
        			});
                  brushOpacitySeekBar = (SeekBar) findViewById(R.id.brushopacity);
                  brushOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                      @Override
                      public void onStopTrackingTouch(SeekBar seekBar) {

                      }

                      @Override
                      public void onStartTrackingTouch(SeekBar seekBar) {

                      }

                      @Override
                      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                          // The raw progress value is stored in e.d and passed straight to setSize
                          // as the brush size.
                          e.d = progress;
                          paintView.setSize(e.d);
                      }
                  });

                eraseButton=(ImageView) findViewById(R.id.btnPaintErase);
              	eraseButton.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View arg0) {
  					   // Eraser mode: erase on, painting and magic brush off, and only the eraser
  					   // size bar is shown.
  					   paintView.setErase(true);
	                   paintView.getEraserSizePercentage();
	                   paintView.setMagicBrush(false);
	                   paintView.setPainting(false);
	                   eraseOpacitySeekBar.setVisibility(View.VISIBLE);
	                   brushOpacitySeekBar.setVisibility(View.GONE);
	                   brushOpacitySeekBar.setVisibility(View.GONE);
	              }
  			});
                    eraseOpacitySeekBar = (SeekBar) findViewById(R.id.erasepaintopacity);
                    eraseOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            
                            // The raw progress value becomes the eraser size. Moving this bar also
                            // turns painting off.
                            e.e = progress;

                            paintView.setSize(e.e);
                            paintView.getEraserSizePercentage();
                            paintView.setPainting(false);
                        }
                    });

                    colorPickerButton=(ImageView) findViewById(R.id.naBtnPaintColorPicker);
                    colorPickerButton.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					  // The picker dialog does not block. The calls after it run at once,
        					  // returning the view to brush mode with both size bars hidden before
        					  // any colour is picked.
        					  showColorPicker();
        					   paintView.getPaintPercentageSize();
                               paintView.setPainting(true);
                               paintView.setErase(false);
                               paintView.setMagicBrush(false);
                               brushOpacitySeekBar.setVisibility(View.GONE);
                               eraseOpacitySeekBar.setVisibility(View.GONE);
        				}
        			});
                   
        			saveButton=(ImageView) findViewById(R.id.save);
                     saveButton.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					 // The whole fleditor frame is captured, so the result holds the
        					 // scaled image and strokes at the frame's on-screen size, not at the
        					 // source bitmap's resolution.
        					 FrameLayout fl = (FrameLayout) findViewById(R.id.fleditor);
                             saveLayoutBitmap(fl);
        				}
        			});
                    

	}
	/**
	 * Snapshots the whole editor frame, image and drawing together, through its drawing cache. The
	 * result is handed back in GalleryState.cachedBitmap rather than an Intent extra.
	 */
	public void saveLayoutBitmap(FrameLayout fl) {
        // The drawing cache must be enabled and built before getDrawingCache returns content.
        fl.setDrawingCacheEnabled(true);

        fl.refreshDrawableState();
        fl.buildDrawingCache();

        Bitmap b = Bitmap.createBitmap(fl.getWidth(), fl.getHeight(), Bitmap.Config.RGB_565);
        // createBitmap copies the cache here, before the next line disables it and so discards the
        // cached bitmap.
        b = Bitmap.createBitmap(fl.getDrawingCache());
        fl.setDrawingCacheEnabled(false);
        GalleryState.cachedBitmap=b;
        setResult(RESULT_OK);
        finish();
    }
	/**
	 * Finishes without setResult, so the caller gets RESULT_CANCELED and GalleryState.cachedBitmap stays
	 * as it was.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request code 300 sets dataLayout's background from e.b. The result code and data are
		 // not checked.
		 switch (requestCode) {
         case 300:

             BitmapDrawable drawable = new BitmapDrawable(e.b);
             dataLayout.setBackgroundDrawable(drawable);

             break;

     }
	}
}
