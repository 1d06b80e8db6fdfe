// Stand-in for the video library's io.vov.vitamio.utils.Log. The callers pass (tag, message), so the
// first argument is the tag and the rest is the message.
package io.vov.vitamio.utils;

public class Log {

    public static void i(String tag, Object... args) {
        android.util.Log.i(tag, join(args));
    }

    public static void d(String tag, Object... args) {
        android.util.Log.d(tag, join(args));
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg);
        }
        return sb.toString();
    }
}
