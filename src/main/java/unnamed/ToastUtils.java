/*
 * Shows msg in a custom toast centred on screen, built from the login_toast layout with the text
 * in its tv_msg view; the activity is needed only to inflate that layout.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolor.www.R;

public class ToastUtils {

    public static void showToast(Activity activity, String msg) {
        View toastRoot = activity.getLayoutInflater().inflate(R.layout.login_toast, null);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
        TextView hintTextView = (TextView) toastRoot.findViewById(R.id.tv_msg);
        hintTextView.setText(msg);
        toast.show();
    }
}
