// Stand-in for the video library's io.vov.vitamio.utils.Log. The callers pass (tag, message), so the
// first argument is the tag and the rest is the message.
package io.vov.vitamio.utils;

public class Log {

    public static void i(String msg, Object... args) {
        android.util.Log.i(msg, join(args));
    }

    public static void d(String msg, Object... args) {
        android.util.Log.d(msg, join(args));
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
