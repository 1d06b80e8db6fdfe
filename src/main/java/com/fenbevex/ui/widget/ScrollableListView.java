/*
 * Same full-height measuring as ScrollableGridView, while keeping the loading and empty footer of
 * MultipleStatesListView.
 */
package com.fenbevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView中的ListView，高度为全部行的高度
 */
public class ScrollableListView extends MultipleStatesListView {

	public ScrollableListView(Context context) {
		super(context);
	}

	public ScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	/**
	 * 按全部行的高度重新布局
	 */
	public void adjustHeight() {
		// A new layout pass re-runs onMeasure, so the height follows rows added since the last
		// measure.
		requestLayout();
	}
}
