/*
 * Feedback screen with one text box and a commit button. On click, the trimmed text must not be
 * empty. It is then sent, together with the current user's id, as a Volley GET request. The reply
 * goes to ResponseDealer with a handler that, for code "200", thanks the user and closes the
 * screen. Any other code shows a message asking the user to retry.
 */
package com.fenbevex.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;

import unnamed.ErrorHandler;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.VolleyErrorListener;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText feedbackEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupDefaultTitleBar("意见反馈", false, true);
		feedbackEditText = (EditText) findViewById(R.id.message_board_et);
		findViewById(R.id.commit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimming makes whitespace-only input count as empty, so a blank submission shows a
		// "content cannot be empty" message and sends nothing.
		String content = feedbackEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空！");
			return;
		}

		// Both values go into the URL query through ParamUtils.buildJsonQuery. A StringRequest
		// built with only a URL uses GET, so the feedback text travels in the query string.
		String url = "http://203.0.113.10:8088/DoctorServer/system/feedback"
				+ ParamUtils.buildJsonQuery("userId", MyApp.getInstance().getUserInfo().getId(), "content", content);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ResponseDealer.dealResponse(getApplicationContext(), response, new ErrorHandler() {

					@Override
					public boolean handleError(String errorCode, Context context) {
						String msg = "反馈失败，请重试！";
						// Only "200" counts as success, and only then does the screen close. The
						// handler returns true for every code, whereas ForgetPwdActivity returns
						// false for codes it does not recognise.
						if (errorCode.equals("200")) {
							msg = "感谢您的反馈！";
							finish();
						}
						showToast(msg);
						return true;
					}
				});
			}
		}, new VolleyErrorListener(getApplicationContext()));
		RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
	}
}
