// Stand-in for MagicFilter's utility holder, written from its caller EditActivity: only the
// callback that receives the filtered picture.
package com.seu.magicfilter.utils;

import android.graphics.Bitmap;

public final class c {
    private c() {
    }

    /** Receives the filtered bitmap. */
    public interface a_2 {
        void a(Bitmap bitmap);
    }
}
