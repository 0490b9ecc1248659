// Stand-in for MagicFilter's image view (an OpenGL renderer on a GLSurfaceView), written from its
// caller EditActivity: keeps the image, applies filter n as a colour matrix on the CPU (no GL; the
// surface view is left alone) and hands the filtered bitmap to the callback. Filter n is position
// n of fortune.gallery.newgallery.utils.FilterUtils; 0 (or an unknown n) leaves the image as it is.
package com.seu.magicfilter.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

import com.seu.magicfilter.utils.c;

public class b_2 {
    private Bitmap image;
    private int filter;

    public b_2(Context context, GLSurfaceView surfaceView) {
    }

    /** Selects filter n. */
    public void a(int filter) {
        this.filter = filter;
    }

    /** Sets the image to filter. */
    public void b(Bitmap bitmap) {
        image = bitmap;
    }

    /** Filters the given bitmap, or the kept image when it is null, and hands the result to the callback. */
    public void a(Bitmap bitmap, c.a_2 callback) {
        Bitmap source = bitmap != null ? bitmap : image;
        if (source == null) {
            callback.a(null);
            return;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorMatrix matrix = matrix(filter);
        if (matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        callback.a(result);
    }

    /** The colour transform of filter n, in FilterUtils order; null for the original. */
    private static ColorMatrix matrix(int n) {
        ColorMatrix m = new ColorMatrix();
        switch (n) {
            case 1: // Grayscale
                m.setSaturation(0f);
                return m;
            case 2: // Sepia
                return new ColorMatrix(new float[] {
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0 });
            case 3: // Invert
                return scaleShift(-1f, -1f, -1f, 255f, 255f, 255f);
            case 4: // Warm
                return scaleShift(1.1f, 1f, 0.85f, 10f, 0f, 0f);
            case 5: // Cool
                return scaleShift(0.85f, 1f, 1.1f, 0f, 0f, 10f);
            case 6: // Bright
                return scaleShift(1f, 1f, 1f, 40f, 40f, 40f);
            case 7: // Dark
                return scaleShift(0.7f, 0.7f, 0.7f, 0f, 0f, 0f);
            case 8: // Contrast
                return scaleShift(1.4f, 1.4f, 1.4f, -51f, -51f, -51f);
            case 9: // Vintage: washed-out colour, warm tint, lifted blacks
                m.setSaturation(0.4f);
                m.postConcat(scaleShift(1.05f, 0.95f, 0.8f, 20f, 15f, 10f));
                return m;
            case 10: // Red
                return scaleShift(1.3f, 0.9f, 0.9f, 0f, 0f, 0f);
            case 11: // Green
                return scaleShift(0.9f, 1.3f, 0.9f, 0f, 0f, 0f);
            case 12: // Blue
                return scaleShift(0.9f, 0.9f, 1.3f, 0f, 0f, 0f);
            case 13: // Fade: less colour and contrast, lifted blacks
                m.setSaturation(0.7f);
                m.postConcat(scaleShift(0.8f, 0.8f, 0.8f, 40f, 40f, 40f));
                return m;
            default: // Original
                return null;
        }
    }

    private static ColorMatrix scaleShift(float r, float g, float b, float tr, float tg, float tb) {
        return new ColorMatrix(new float[] {
                r, 0, 0, 0, tr,
                0, g, 0, 0, tg,
                0, 0, b, 0, tb,
                0, 0, 0, 1, 0 });
    }
}
