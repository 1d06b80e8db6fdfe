package com.fenbevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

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
	 * 把高度设为各行高度之和
	 */
	public void adjustHeight() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int height = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, this);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		height += getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}
}
