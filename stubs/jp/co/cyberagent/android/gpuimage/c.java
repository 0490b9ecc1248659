// Stand-in for GPUImage's contrast filter, written from its callers in EditActivity:
// contrast 0..4 (1 leaves the image unchanged) around mid grey as a colour matrix, no GL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class c {
    private float contrast = 1f;

    /** Sets the contrast, 0 (flat grey) to 4. */
    public void a(float contrast) {
        this.contrast = contrast;
    }

    ColorMatrix matrix() {
        float s = contrast;
        float t = (1f - s) * 127.5f;
        return new ColorMatrix(new float[] {
                s, 0, 0, 0, t,
                0, s, 0, 0, t,
                0, 0, s, 0, t,
                0, 0, 0, 1, 0 });
    }
}
