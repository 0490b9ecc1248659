// Stand-in for GPUImage's brightness filter, written from its callers in EditActivity:
// brightness -1..1 (0 leaves the image unchanged) as a colour matrix, no GL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    /** Sets the brightness, -1 (black) to 1 (white). */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    ColorMatrix matrix() {
        float t = brightness * 255f;
        return new ColorMatrix(new float[] {
                1, 0, 0, 0, t,
                0, 1, 0, 0, t,
                0, 0, 1, 0, t,
                0, 0, 0, 1, 0 });
    }
}
