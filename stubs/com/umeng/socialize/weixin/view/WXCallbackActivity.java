// Stand-in for the sign-in/share service's callback activity
// com.umeng.socialize.weixin.view.WXCallbackActivity: there is no service to answer, so it finishes
// as soon as it is started.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
