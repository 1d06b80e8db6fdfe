/*
 * FragmentActivity base that matches BaseActivity and adds search. setupSearch wires a search
 * button that sends url plus the getSearchParams result. The shared SearchResultListener then
 * opens resultActivityClass with the raw result and articleGroup as extras. Subclasses set the
 * result class and group, override getSearchParams, and call search after setContentView. Title
 * bar, fast-click filtering and analytics behave as in BaseActivity.
 */
package com.fenbevex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;

import java.lang.ref.WeakReference;

import unnamed.Analytics;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

public class BaseFragmentActivity extends FragmentActivity {
    protected View titleBar;
    protected TextView titleView;
    protected TextView backButton;
    protected ImageView setButton;
    /**
     * The screen opened with search results. setResultActivity may change it at any time before a
     * reply comes, because it is read at delivery.
     */
    private Class resultActivityClass = SearchResultActivity.class;
    private EditText searchEditText;
    private View searchArea;
    private View searchVideoButton;
    private int articleGroup;
    /**
     * A single instance, holding this activity weakly, serves as both callbacks for every search
     * request.
     */
    private SearchResultListener listener = new SearchResultListener(this);

    /**
     * articleGroup defaults to 1 until a subclass calls setArticleGroup.
     */
    public BaseFragmentActivity(){
        this.articleGroup = 1;
    }

    protected void setResultActivity(Class clazz){
        this.resultActivityClass = clazz;
    }

    protected void setArticleGroup(int articleGroup){
        this.articleGroup = articleGroup;
    }

    /**
     * Must be called after setContentView with a layout that has search_area, search_editTxt and
     * searchVideo. Every click sends a new request, with the query text read at click time.
     */
    protected void setupSearch(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        searchArea = findViewById(R.id.search_area);
        searchEditText = (EditText) findViewById(R.id.search_editTxt);
        searchVideoButton = findViewById(R.id.searchVideo);
        searchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchEditText.getText().toString();
                // An empty query only shows a toast and sends nothing.
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(BaseFragmentActivity.this, "搜索内容不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                String params = getSearchParams(query);
                // An empty parameter string means the subclass kept the default getSearchParams,
                // and the click then throws.
                if(!TextUtils.isEmpty(params)) {
                    RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(new StringRequest(url + params, listener, errorListener));
                } else {
                    throw new RuntimeException("Need to implement the <getSearchParams> function");
                }
            }
        });
    }

    /**
     * Uses the shared listener for both success and error.
     */
    protected void search(String url) {
        setupSearch(url, listener, listener);
    }

    /**
     * The empty default makes the search click throw, so subclasses that call search must override
     * this.
     */
    protected String getSearchParams(String query) {
        return "";
    }

    static class SearchResultListener implements Response.Listener<String>, Response.ErrorListener {
        private final WeakReference<BaseFragmentActivity> activityRef;

        @Override
        public void onResponse(String response) {
            handleSearchResult(response);
        }

        public SearchResultListener(BaseFragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Search failures are only logged; the user sees nothing.
            Log.d("ArticleSearchResult", error.toString());
        }

        /**
         * The processed reply is passed on unparsed as the "searchResult" extra, together with the
         * current articleGroup.
         */
        public void handleSearchResult(String response) {
            BaseFragmentActivity activity = activityRef.get();
            if(activity != null) {
                String result = ResponseDealer.dealResponse(activity, response);
                Log.d("ArticleSearchResult", result);
                Intent intent = new Intent(activity, activity.resultActivityClass);
                intent.putExtra("searchResult", result);
                intent.putExtra("articleGroup", activity.articleGroup);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView call. Subclasses set their content after
        // super.onCreate.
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
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike setupTitleBar, this tolerates a layout without title_bar.
     */
    protected void setTitleBarVisibility(int visibility) {
        titleBar = findViewById(R.id.title_bar);
        if(titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }

    /**
     * Leaves the layout's own colors and set-button image unchanged. Only text, visibility and
     * click handling are set.
     */
    protected void setupTitleBar(String title, boolean isShowSetButton, boolean isShowBackButton) {
        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (TextView) findViewById(R.id.back);
        setButton = (ImageView) findViewById(R.id.set_btn);
        setButton.setVisibility(isShowSetButton ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(isShowBackButton ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused")View v) {
                onSetButtonClick();
            }
        });

    }

    /**
     * Same as setupTitleBar but also sets the background color, title color and set-button
     * drawable. It requires the same four views.
     */
    protected void setupTitleBarFull(String title, boolean isShowSetButton, boolean isShowBackButton, int bkColor, int titleColor, int setBtnDrawable) {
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
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused") View v) {
                onSetButtonClick();
            }
        });

    }

    /**
     * White bar, black title and the blue set-button drawable.
     */
    public void setupDefaultTitleBar(String title, boolean isShowSetButton, boolean isShowBackButton) {
        setupTitleBarFull(title, isShowSetButton, isShowBackButton,
                this.getResources().getColor(R.color.white),
                this.getResources().getColor(R.color.black),
                R.drawable.set_btn_blue);
    }

    public void setDefaultTitle(String title) {
        setupDefaultTitleBar(title, true, true);
    }

    protected void onSetButtonClick() {
    }

    public void openActivity(@SuppressWarnings("rawtypes") Class cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if(extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    protected void openActivityForResult(@SuppressWarnings("rawtypes") Class cls, Bundle extras, int code) {
        Intent intent = new Intent(this, cls);
        if(extras != null) intent.putExtras(extras);
        startActivityForResult(intent, code);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallows a touch-down that comes within 100 ms of the last accepted one, using the same
        // rule as BaseActivity.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastClick()) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    long lastClickTime = 0;

    /**
     * A gap of exactly 100 ms counts as fast. An accepted tap updates lastClickTime, and a
     * rejected one leaves it unchanged.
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
        // Paired with Analytics.onPageEnd in onPause.
        Analytics.onPageStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(this);
    }
}
