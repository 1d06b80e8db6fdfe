// Stand-in for the update SDK's entry point com.umeng.update.UmengUpdateAgent. The check asks the
// update service (com.telnenor.mobile.csdk.umupdate.b.a.c) with GET <base>?version_code=N&package=P,
// which answers {"status":1|0,"version":"..."} (1 = a newer version exists); the answer is logged.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telnenor.mobile.csdk.umupdate.b.b;
import com.telnenor.mobile.csdk.umupdate.b.c;
import com.telnenor.mobile.csdk.umupdate.b.e;
import com.telnenor.mobile.csdk.umupdate.b.f;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AsyncRequestClient;
import unnamed.ClientRequest;
import unnamed.JsonResponse;

public class UmengUpdateAgent {
    private static final String TAG = "UpdateAgent";
    // 默认只在Wi-Fi网络下检查更新
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        if (updateOnlyWifi && !isWifi(context)) {
            Log.i(TAG, "not on Wi-Fi, update check skipped");
            return;
        }
        final Map<String, Object> params = new LinkedHashMap<String, Object>();
        try {
            params.put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "no package info", ex);
            return;
        }
        params.put("package", context.getPackageName());
        new c().sendAsync(new ClientRequest() {
            @Override
            public JsonResponse send() {
                return new b().a(new e(params));
            }
        }, new AsyncRequestClient.Callback() {
            @Override
            public void onResult(JsonResponse response) {
                f answer = (f) response;
                if (answer == null || answer.b == null) {
                    Log.i(TAG, "update check failed");
                } else if (answer.a == 1) {
                    // Here the answer is only logged, whereas the library's agent shows an update
                    // dialog to the user when the service reports a newer version.
                    Log.i(TAG, "update available: version " + answer.b.optString("version"));
                } else {
                    Log.i(TAG, "up to date: version " + answer.b.optString("version"));
                }
            }
        });
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
