/*
 * Base fragment that keeps its host BaseFragmentActivity and the MyApp instance. It reports page
 * start and end to Analytics under its simple class name.
 */
package com.fenbevex.ui.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.fenbevex.MyApp;
import com.fenbevex.model.UserInfo;

import unnamed.Analytics;

public class BaseFragment extends Fragment {

    public BaseFragmentActivity hostActivity;
    public MyApp app;

    public BaseFragment() {
    }

    /**
     * Sets both fields at once, so they can be used before the fragment is attached.
     */
    public BaseFragment(BaseFragmentActivity activity) {
        hostActivity = activity;
        app = (MyApp) hostActivity.getApplication();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment the system recreates comes through the no-arg constructor.
        hostActivity = (BaseFragmentActivity) activity;
        app = (MyApp) activity.getApplication();
    }

    /**
     * Needs app and hostActivity set, which means after onAttach or after the one-argument
     * constructor. Otherwise app is null.
     */
    protected UserInfo getUserInfo() {
        return app.loadUserInfo(hostActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pages are keyed by simple class name, so two fragment classes with the same
        // simple name share one key.
        Analytics.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getSimpleName());
    }
}
