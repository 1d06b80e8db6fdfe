/*
 * Measures with a huge AT_MOST height, so the grid reports the full height of all rows and an
 * enclosing ScrollView scrolls.
 */
package com.fenbevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView，高度为全部行的高度
 */
public class ScrollableGridView extends GridView {

	public ScrollableGridView(Context context) {
		super(context);
	}

	public ScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the bits MeasureSpec leaves beside the two mode
		// bits.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
