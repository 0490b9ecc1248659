// Stand-in for the text-sticker library's FontAdapter (com.textassticker), written from its
// callers in TextActivity: lists font file names from the assets folder fonts/, each shown as its
// name without extension written in that font.
package com.textassticker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> fontNames;

	public FontAdapter(Context context, ArrayList<String> fontNames) {
		this.context = context;
		this.fontNames = fontNames;
	}

	// The file name relative to fonts/, e.g. "impact.ttf"
	public String getFontName(int position) {
		return fontNames.get(position);
	}

	@Override
	public int getCount() {
		return fontNames.size();
	}

	@Override
	public Object getItem(int position) {
		return fontNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		String name = fontNames.get(position);
		int dot = name.lastIndexOf('.');
		textView.setText(dot > 0 ? name.substring(0, dot) : name);
		try {
			textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + name));
		} catch (RuntimeException e) {
			textView.setTypeface(Typeface.DEFAULT);
		}
		return textView;
	}
}
