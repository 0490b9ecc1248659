// Stand-in for the finger-paint library's settings holder, written from its caller PaintActivity:
// the paint colour, the brush and eraser sizes (dp) and a background bitmap, kept across screens.
package com.g;

import android.graphics.Bitmap;
import android.graphics.Color;

public class e {
    /** Background image for the drawing area. */
    public static Bitmap b;
    /** Paint colour. */
    public static int c = Color.RED;
    /** Brush size in dp. */
    public static int d = 10;
    /** Eraser size in dp. */
    public static int e = 30;
}
