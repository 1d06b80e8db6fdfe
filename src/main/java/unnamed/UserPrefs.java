/*
 * Stores the auto-login flag and the raw login result text in two private preference files through
 * the static appContext. setContext must be called first; until then every other method fails on
 * the null context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserPrefs {
    public static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static boolean isAutoLogin() {
        SharedPreferences sharedPref = appContext.getSharedPreferences("pref_account", Context.MODE_PRIVATE);
        // Defaults to false when never set.
        return sharedPref.getBoolean("autoLogin", false);
    }

    public static void setAutoLogin(boolean autoLogin) {
        SharedPreferences sharedPref = appContext.getSharedPreferences("pref_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("autoLogin", autoLogin);
        // commit writes synchronously on the calling thread and its success result is ignored.
        editor.commit();
    }

    public static void setLoginResult(String resultJson) {
        SharedPreferences sharedPref = appContext.getSharedPreferences("pref_login_result", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("loginresult", resultJson);
        editor.commit();
        Log.d("UserInfo", "set:" + resultJson);
    }

    public static String getLoginResult() {
        SharedPreferences sharedPref = appContext.getSharedPreferences("pref_login_result", Context.MODE_PRIVATE);
        Log.d("UserInfo", "get:" + sharedPref.getString("loginresult", null));
        // Returns null when no login result was ever saved.
        return sharedPref.getString("loginresult", null);
    }
}
