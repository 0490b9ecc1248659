// Stand-in for GPUImage's contrast filter, written from its callers in EditActivity:
// contrast 0..4 (1 leaves the image unchanged) around mid grey as a colour matrix, no GL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast = 1f;

    /** Sets the contrast, 0 (flat grey) to 4. */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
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
