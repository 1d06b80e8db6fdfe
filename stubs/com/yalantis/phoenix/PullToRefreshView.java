// Stand-in for the pull-to-refresh library's com.yalantis.phoenix.PullToRefreshView: a vertical layout
// with a small progress header. A downward drag of more than 64dp while the content is scrolled to the
// top starts refreshing and calls onRefresh(); setRefreshing(false) ends it.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PullToRefreshView extends LinearLayout {
    private final ProgressBar header;
    private final float threshold;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 64 * getResources().getDisplayMetrics().density;
        // A plain small ProgressBar serves as the header here, whereas the library's view draws
        // its own animated refresh header.
        header = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        header.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(header, lp);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        header.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkPull(ev);
        return true;
    }

    // 内容在顶部时下拉超过阈值即开始刷新
    private boolean checkPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - startY > threshold && !contentCanScrollUp()) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
