// Stand-in for the text-sticker library's HorizontalListView (com.textassticker), written from
// its callers in TextActivity: the same horizontal adapter view with item clicks as the
// HorizontalListView stand-in it extends.
package com.textassticker;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalListView extends com.meetme.android.horizontallistview.HorizontalListView {
	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
