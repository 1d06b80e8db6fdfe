/*
 * Runs an action only for a logged-in user: the constructor either calls the callback's onLoggedIn
 * right away or, when MyApp reports no user, shows a dialog offering to open LoginActivity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenbevex.MyApp;
import com.fenbevex.ui.activity.LoginActivity;

public class LoginGuard {
    public interface LoginCallback {
        public void onLoggedIn();
    }

    private LoginCallback callback;

    public LoginGuard(LoginCallback callback, final Context context) {
        this.callback = callback;

        if (MyApp.getInstance().isEmptyUser()) {
            DialogInterface.OnClickListener sureBtnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    // Only this button is set, so cancelling the dialog starts nothing; the
                    // callback is not called on this path.
                    context.startActivity(intent);
                }
            };

            new AlertDialog.Builder(context)
                    .setMessage("该功能需要登陆后方可使用，是否切换到登陆界面？")
                    .setPositiveButton("确定", sureBtnListener).create()
                    .show();
        } else {
            callback.onLoggedIn();
        }

    }
}
