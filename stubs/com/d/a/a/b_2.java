// Stand-in for the colour-picker library's dialog builder, written from its caller PaintActivity:
// an AlertDialog holding the swatch grid (com.d.a.c_2), optionally a strip showing the picked
// colour, and buttons; the positive button hands the picked colour on.
package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.d.a.c_2;
import com.d.a.e;

public class b_2 {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final c_2 picker;
    private boolean showPreview;
    private String positiveText;
    private a_2 positiveListener;

    private b_2(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        picker = new c_2(context);
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    /** Title. */
    public b_2 a(String title) {
        builder.setTitle(title);
        return this;
    }

    /** Initially picked colour. */
    public b_2 a(int initialColor) {
        picker.setSelectedColor(initialColor);
        return this;
    }

    /** Swatch shape; FLOWER (round) is the only one. */
    public b_2 a(c_2.a_2 type) {
        return this;
    }

    /** Swatches per row. */
    public b_2 b(int density) {
        picker.setDensity(density);
        return this;
    }

    /** Listener told of each tapped swatch. */
    public b_2 a(final e listener) {
        picker.setOnColorSelectedListener(listener);
        return this;
    }

    /** Positive button: hands on the picked colour. */
    public b_2 a(String text, a_2 listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** Negative button. */
    public b_2 a(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Shows a strip in the picked colour under the swatches. */
    public b_2 a(boolean showPreview) {
        this.showPreview = showPreview;
        return this;
    }

    /** Colour of the ring around the picked swatch. */
    public b_2 c(int color) {
        picker.setRingColor(color);
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog a() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        if (showPreview) {
            final View preview = new View(context);
            preview.setBackgroundColor(picker.getSelectedColor());
            content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 2));
            picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview.setBackgroundColor(picker.getSelectedColor());
                }
            });
        }
        builder.setView(content);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int color = picker.getSelectedColor();
                    positiveListener.onClick(dialog, color, new Integer[] { color });
                }
            });
        }
        return builder.create();
    }
}
