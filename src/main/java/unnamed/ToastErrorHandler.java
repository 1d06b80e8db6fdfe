/*
 * Shows a short failure toast for codes 400 to 404 and stays quiet for codes starting with "2" and
 * any other code, such as DecryptFail. It always returns false, so callers treat the error as not
 * fully handled.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastErrorHandler implements ErrorHandler {
    public boolean handleError(String errorCode, Context context) {
        String errorInfo = null;
        boolean hasError = false;
        if (errorCode.startsWith("2")) {
            // 2xx：成功，无需提示
        } else if (errorCode.equals("400")) {
            errorInfo = "请求失败！";
            hasError = true;
        } else if (errorCode.equals("401")) {
            errorInfo = "请求失败！";
            hasError = true;
        } else if (errorCode.equals("402")) {
            errorInfo = "请求失败！";
            hasError = true;
        } else if (errorCode.equals("403")) {
            errorInfo = "请求失败！";
            hasError = true;
        } else if (errorCode.equals("404")) {
            errorInfo = "请求失败！";
            hasError = true;
        }

        // errorInfo is set only together with hasError, so the length check never sees null.
        if (hasError && errorInfo.length() > 0) {
            Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
