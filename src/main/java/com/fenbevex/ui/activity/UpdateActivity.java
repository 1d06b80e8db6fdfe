/*
 * Shows information about the latest app version. onCreate shows a progress dialog and requests
 * the update info. UpdateInfoListener, holding the activity weakly, dismisses the dialog, binds
 * the reply's "updateInfo" field to UpdateInfo and passes it to showUpdateInfo. The error listener
 * also receives the dialog.
 */
package com.fenbevex.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.UpdateInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;

import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.VolleyErrorListener;

public class UpdateActivity extends Activity {

    /**
     * commitButton is a TextView used as a button.
     */
    private TextView versionText, commitButton;

    private WebView contentView;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_update);
        // Views are looked up before the request is sent, so they exist when the reply arrives.
        initViews();

        RequestQueue requestQueue = RequestManager.getInstance(
                getApplicationContext()).getRequestQueue();
        // Shown before the request is queued, so it exists when either listener runs.
        progressDialog = ProgressDialog.show(this, "更新", "正在检查最新版本，请稍后...");
        StringRequest request = new StringRequest("http://203.0.113.10:8088/DoctorServer/system/updateInfo",
                new UpdateInfoListener(this),
                new VolleyErrorListener(getApplicationContext(), progressDialog)
        );
        requestQueue.add(request);
    }

    /**
     * Static with a WeakReference, so a pending request does not keep a finished activity alive.
     */
    static class UpdateInfoListener implements Response.Listener<String> {

        private final WeakReference<UpdateActivity> activityRef;

        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public UpdateInfoListener(UpdateActivity activity) {
            activityRef = new WeakReference<UpdateActivity>(activity);
        }

        public void handleResponse(String response) {

            UpdateActivity activity = activityRef.get();
            if (activity != null) {
                response = ResponseDealer.dealResponse(
                        activity.getApplicationContext(), response);

                try {
                    // Dismissed before parsing, so the dialog closes even if parsing fails.
                    activity.progressDialog.dismiss();
                    UpdateInfo updateInfo = JsonMapper.getMapper().readValue(
                            CommonUtils.getJsonField(response, "updateInfo"),
                            UpdateInfo.class);
                    activity.showUpdateInfo(updateInfo);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showUpdateInfo(UpdateInfo updateInfo) {
        StringBuilder version = new StringBuilder();
        // The version number is wrapped in a font tag, which Html.fromHtml turns into colored
        // text.
        version.append("新版本： ")
                .append("<font color=\"#7c8692\">")
                .append("媛爱 ").append(updateInfo.getVersion()).append("</font>");
        versionText.setText(Html.fromHtml(version.toString()));

        // Renders the HTML content with no base URL and "about:blank" as the history URL.
        contentView.loadDataWithBaseURL(null, updateInfo.getContent(), "text/html", "UTF-8", "about:blank");
        // The button is always set to the gray up-to-date state; no version comparison is made
        // here.
        commitButton.setBackgroundColor(Color.GRAY);
        commitButton.setText("您已是最新版本！");
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.group_title);
        contentView = (WebView) findViewById(R.id.content);
        commitButton = (TextView) findViewById(R.id.commit_btn);
    }

    /**
     * Click handler with an empty body, so taps do nothing.
     */
    public void onClick(View view) {
    }
}
