// Stand-in for the analytics/push SDK's setup calls: logs what it is told.
package unnamed;

import android.content.Context;
import android.util.Log;

public class AppSetup {
    private static final String TAG = "AppSetup";

    /**
     * Only logs; the real SDK initializes itself here.
     */
    public static void initSdk(Context context) {
        Log.d(TAG, "initSdk " + context.getPackageName());
    }

    public static void configure(boolean debugMode) {
        Log.d(TAG, "configure debugMode=" + debugMode);
    }

    public static void configure(Context context) {
        Log.d(TAG, "configure " + context.getClass().getSimpleName());
    }
}
