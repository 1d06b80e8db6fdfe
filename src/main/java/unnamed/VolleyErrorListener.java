/*
 * Volley error callback that closes an optional progress dialog, logs the error and shows the
 * R.string.net_error_toast text as a long toast.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrolor.www.R;

import java.lang.ref.WeakReference;

public class VolleyErrorListener implements Response.ErrorListener {
    private Context context;
    /**
     * Held weakly so a pending request does not keep the dialog alive; null when the one-argument
     * constructor was used.
     */
    private WeakReference<ProgressDialog> progressDialogRef;

    public VolleyErrorListener(Context context) {
        this.context = context;
    }

    public VolleyErrorListener(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialogRef = new WeakReference<ProgressDialog>(progressDialog);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (progressDialogRef != null && progressDialogRef.get() != null) {
            progressDialogRef.get().dismiss();
        }

        if (error != null) {
            // getMessage may be null, which prints as "null" ahead of the error's own text.
            Log.d("Volley", error.getMessage() + error.toString());
        }
        Toast.makeText(context, context.getResources().getString(R.string.net_error_toast), Toast.LENGTH_LONG).show();
    }
}
