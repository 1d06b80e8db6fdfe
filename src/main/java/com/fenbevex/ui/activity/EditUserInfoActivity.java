/*
 * Lets the user change their display name. The screen is prefilled from the name extra,
 * confirmClick checks the trimmed input and sends the change request, and NameChangeListener
 * applies the result. The listener is a static class holding only a weak reference, so a response
 * that arrives after the activity has gone is dropped. On retCode 200 the in-memory user info gets
 * the trimmed name and a CountdownTimer is started with the activity.
 */
package com.fenbevex.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;

import java.lang.ref.WeakReference;

import unnamed.CountdownTimer;
import unnamed.ErrorHandler;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.VolleyErrorListener;

public class EditUserInfoActivity extends BaseActivity {

    private TextView nameView;
    /**
     * Stored untrimmed; the listener trims it again when it updates the user info.
     */
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        setupDefaultTitleBar(getResources().getString(R.string.me_title), false, true);
        nameView = findViewById(R.id.edit_name);
        // Expects the starting intent to carry extras with a name string; confirmClick reads that
        // original value again for the unchanged-name check.
        nameView.setText(getIntent().getExtras().getString("name"));
    }

    public void confirmClick(View view) {
        newName = nameView.getText().toString();
        Log.d("EditUserInfoActivity", newName);

        // Checks run in order on the trimmed text: blank, same as the original, then longer than 8
        // characters. For example, " Li " against an original of "Li" is rejected as unchanged.
        if (TextUtils.isEmpty(newName.trim())) {

            Toast.makeText(getApplicationContext(), "名字不为空，请重新输入！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (newName.trim().equals(getIntent().getExtras().getString("name"))) {

            Toast.makeText(getApplicationContext(), "与原名字相同，不需要修改！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (newName.trim().length() > 8) {

            Toast.makeText(getApplicationContext(), "姓名长度不能超过8！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The builder's result is appended straight after the path, so it must supply the whole
        // query part.
        String jsonStr = ParamUtils.buildJsonQuery("userId", MyApp.getInstance()
                .getUserInfo().getId(), "name", newName.trim());
        String url = "http://203.0.113.10:8088/DoctorServer/user/changeName" + jsonStr;

        RequestQueue rq = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest sr = new StringRequest(url, new NameChangeListener(this),
                new VolleyErrorListener(getApplicationContext()));
        rq.add(sr);
    }

    static class NameChangeListener implements Response.Listener<String> {

        private final WeakReference<EditUserInfoActivity> activityRef;

        public NameChangeListener(EditUserInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(String response) {
            final EditUserInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ResponseDealer.dealResponse(activity.getApplicationContext(), response, new ErrorHandler() {
                @Override
                public boolean handleError(String retcode, Context context) {
                    // Only retCode 200 is handled here, and it returns true; any other code
                    // returns false to ResponseDealer.
                    if (retcode.equals("200")) {
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        MyApp.getInstance().getUserInfo().setName(activity.newName.trim());
                        new CountdownTimer(1000L, activity).start();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
