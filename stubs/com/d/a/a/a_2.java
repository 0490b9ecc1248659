// Stand-in for the colour-picker library's positive-button listener, written from its caller
// PaintActivity: gets the picked colour and the list of chosen colours.
package com.d.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
