/*
 * Shows a grey status line, such as loading or empty, as a non-selectable footer and removes it
 * once the adapter holds rows. showState attaches the footer on demand. hideStateIfFilled removes
 * it and runs both from setAdapter and whenever the adapter reports a change through the
 * registered observer.
 */
package com.fenbevex.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可显示“加载中”和“暂无数据”的ListView，提示文字显示在列表尾部，列表有数据时去掉
 */
public class MultipleStatesListView extends ListView {

	private TextView stateView;
	/**
	 * True while the footer is attached, so repeated showState calls only change the text instead
	 * of adding it again.
	 */
	private boolean stateShown;
	private ListAdapter dataAdapter;
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			hideStateIfFilled();
		}
	};

	public MultipleStatesListView(Context context) {
		super(context);
		init(context);
	}

	public MultipleStatesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		stateView = new TextView(context);
		stateView.setGravity(Gravity.CENTER);
		// 20 dp converted to pixels, e.g. 40 px at density 2.
		int padding = (int) (20 * getResources().getDisplayMetrics().density);
		stateView.setPadding(padding, padding, padding, padding);
		stateView.setTextColor(Color.GRAY);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so a replaced adapter can no
		// longer remove the footer.
		if (dataAdapter != null) {
			dataAdapter.unregisterDataSetObserver(dataObserver);
		}
		dataAdapter = adapter;
		if (dataAdapter != null) {
			dataAdapter.registerDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		hideStateIfFilled();
	}

	public void showLoading() {
		showState("正在加载...");
	}

	public void showEmpty() {
		showState("暂无数据");
	}

	private void showState(String text) {
		stateView.setText(text);
		if (!stateShown) {
			// Not selectable, with null as its data object.
			addFooterView(stateView, null, false);
			stateShown = true;
		}
		// 没有设置adapter的ListView不显示尾部
		if (dataAdapter == null) {
			// An empty placeholder adapter makes the footer visible; its count of 0 keeps
			// hideStateIfFilled from removing it.
			setAdapter(new ArrayAdapter<Object>(getContext(), 0));
		}
	}

	private void hideStateIfFilled() {
		if (stateShown && dataAdapter != null && dataAdapter.getCount() > 0) {
			removeFooterView(stateView);
			stateShown = false;
		}
	}
}
