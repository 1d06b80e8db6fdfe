/*
 * Base for plain activities. onCreate hides the window title and registers the activity with
 * MyApp. setupTitleBar fills a shared title bar whose set button calls the overridable
 * onSetButtonClick. dispatchTouchEvent drops a touch-down that comes too soon after the last
 * accepted one, and onResume and onPause report page start and end to Analytics.
 */
package com.fenbevex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolor.www.R;
import com.fenbevex.MyApp;

import unnamed.Analytics;

public class BaseActivity extends Activity {
    protected View titleBar;
    protected TextView titleView;
    protected TextView backButton;
    protected ImageView setButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. Subclasses call setContentView
        // after super.onCreate, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApp.getInstance().addActivity(this);
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initViews() {
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires a layout already set that contains title_bar, title, back and set_btn. A hidden
     * button is INVISIBLE, so it still takes its space in the bar.
     */
    protected void setupTitleBar(String title, boolean isShowSetButton, boolean isShowBackButton, int bkColor, int titleColor, int setBtnDrawable) {
        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (TextView) findViewById(R.id.back);
        setButton = (ImageView) findViewById(R.id.set_btn);

        setButton.setImageDrawable(getResources().getDrawable(setBtnDrawable));
        setButton.setVisibility(isShowSetButton ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(isShowBackButton ? View.VISIBLE : View.INVISIBLE);
        titleBar.setBackgroundColor(bkColor);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The set button goes through the onSetButtonClick hook, so subclasses choose its action.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused") View v) {
                onSetButtonClick();
            }
        });

    }

    public void setupDefaultTitleBar(String title, boolean isShowSetButton, boolean isShowBackButton) {
        setupTitleBar(title, isShowSetButton, isShowBackButton,
                this.getResources().getColor(R.color.white),
                this.getResources().getColor(R.color.black),
                R.drawable.set_btn_blue);
    }

    /**
     * This overloads Activity.setTitle for String arguments and rebuilds the whole default title
     * bar with both buttons shown.
     */
    protected void setTitle(String title) {
        setupDefaultTitleBar(title, true, true);
    }

    protected void onSetButtonClick() {
    }

    /**
     * extras may be null; then the Intent carries no extras.
     */
    public void openActivity(@SuppressWarnings("rawtypes") Class cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null)
            intent.putExtras(extras);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    protected void openActivityForResult(@SuppressWarnings("rawtypes") Class cls, Bundle extras, int code) {
        Intent intent = new Intent(this, cls);
        if (extras != null)
            intent.putExtras(extras);
        startActivityForResult(intent, code);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the touch-down is swallowed. Later move and up events of the same gesture still
        // pass to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastClick()) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Lets a subclass override dispatchTouchEvent to skip the fast-click filter, as
     * CommentActivity does.
     */
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    long lastClickTime = 0;

    /**
     * Calling this records the time when it returns false. Example: accepted at 1000 ms, a tap at
     * 1050 ms (50 elapsed) is fast and lastClickTime stays 1000. A tap at 1101 ms is accepted and
     * lastClickTime becomes 1101. Exactly 100 ms counts as fast, and a negative gap after a clock
     * change counts as accepted.
     */
    public boolean isFastClick() {
        boolean isFast = true;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < 0 || elapsedTime > 100) {
            isFast = false;
            lastClickTime = currentClickTime;
        }
        return isFast;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Analytics.onPageEnd in onPause, with the activity as the page key.
        Analytics.onPageStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(this);
    }
}
