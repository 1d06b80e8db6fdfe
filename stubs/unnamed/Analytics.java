// Stand-in for the analytics SDK's page tracking (≈ its MobclickAgent onResume/onPause and
// onPageStart/onPageEnd): logs what it is told.
package unnamed;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * Only logs here; the real SDK records page-view statistics.
     */
    public static void onPageStart(Context context) {
        Log.d(TAG, "onPageStart " + context.getClass().getSimpleName());
    }

    public static void onPageEnd(Context context) {
        Log.d(TAG, "onPageEnd " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }
}
