/*
 * Writes every message at info level under the changeable tag logTag, whichever of the three
 * methods is called.
 */
package unnamed;

import io.vov.vitamio.utils.Log;

public class LogUtils {
    public static String logTag = "dsc";

    public static void logInfo(String msg) {
        Log.i(logTag, msg);
    }

    public static void logDebugInfo(String msg) {
        Log.i(logTag, msg);
    }

    public static void logTrace(String trace) {
        Log.i(logTag, trace);
    }
}
