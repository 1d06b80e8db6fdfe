// Stand-in for the analytics/push SDK's log switch: logs the setting it is given.
package unnamed;

import android.util.Log;

public class LogConfig {

    public static void setEnabled(boolean enabled) {
        Log.d("LogConfig", "setEnabled " + enabled);
    }
}
