// Stand-in for GPUImage's filter base class, written from its callers in EditActivity: each filter
// gives its colour transform as a matrix, which GPUImage applies on the CPU, no GL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public abstract class GPUImageFilter {
    abstract ColorMatrix matrix();
}
