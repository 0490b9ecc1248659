// Stand-in for the colour-picker library's selection listener, written from its caller
// PaintActivity: told the colour each time the user taps a swatch.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
