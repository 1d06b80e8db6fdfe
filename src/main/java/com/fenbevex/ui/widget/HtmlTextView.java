/*
 * Adds nothing to TextView beyond the two standard constructors, so it can be declared in layouts
 * and created in code.
 */
package com.fenbevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文章html内容的TextView
 */
public class HtmlTextView extends TextView {

	public HtmlTextView(Context context) {
		super(context);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
