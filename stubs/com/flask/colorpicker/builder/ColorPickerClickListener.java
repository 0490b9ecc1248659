// Stand-in for the colour-picker library's positive-button listener, written from its caller
// PaintActivity: gets the picked colour and the list of chosen colours.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
