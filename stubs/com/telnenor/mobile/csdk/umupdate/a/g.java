// Stand-in for the update SDK's log helper (com.telnenor.mobile.csdk.umupdate): debug lines to
// android.util.Log.
package com.telnenor.mobile.csdk.umupdate.a;

import android.util.Log;

public class g {
    private static final String TAG = "update";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Exception e) {
        Log.d(TAG, msg, e);
    }
}
