/*
 * Password reset screen: the user enters a registered phone number, a new password and the same
 * password again. A click checks these in a fixed order and shows the first failure as a toast.
 * Only when every check passes does resetPassword send cellphone and password to the server. A
 * progress dialog stays up while the request runs. It is dismissed in onResponse, and it is also
 * handed to VolleyErrorListener for the error path. Code "200" confirms the reset and closes the
 * screen, "404" says the number is not registered, and any other code is returned as not handled.
 */
package com.fenbevex.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;

import unnamed.CommonUtils;
import unnamed.ErrorHandler;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.ToastUtils;
import unnamed.VolleyErrorListener;

/**
 * 找回密码：输入已注册的手机号并设置新密码
 *
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These fields hold the values read at the last click. resetPassword reads phone and password
	 * from here, so onClick must fill them before calling it.
	 */
	private String phone = "";
	private String password = "";
	private String passwordAffirm = "";

	// 提交按钮
	private Button queryButton;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText passwordConfirmInput;

	/**
	 * Created in resetPassword and dismissed when a reply arrives. The same instance is also
	 * passed to VolleyErrorListener.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_activity);
		initViews();
	}

	private void initViews() {
		// 标题栏设置
		setupDefaultTitleBar("找回密码", false, true);
		phoneInput = (EditText) findViewById(R.id.editText_phone_number);
		passwordInput = (EditText) findViewById(R.id.editText_password);
		passwordConfirmInput = (EditText) findViewById(R.id.editText_password_affirm);
		// 提交按钮
		queryButton = (Button) findViewById(R.id.btn_query);
		queryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_query is registered with this listener, so any other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.btn_query:
			phone = phoneInput.getText().toString();
			password = passwordInput.getText().toString();
			passwordAffirm = passwordConfirmInput.getText().toString();

			// Checks run in order and stop at the first failure. For example, a valid phone with
			// the password "abc12" (5 characters) gets the "password cannot be shorter than 6"
			// toast and sends no request.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast(ForgetPwdActivity.this, "请填写手机号");
			} else if (!CommonUtils.isValidPhone(phone)) {
				ToastUtils.showToast(ForgetPwdActivity.this, "手机号不合法");
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.showToast(ForgetPwdActivity.this, "请填写密码");
			} else if (password.length() < 6) {
				// The length is counted in characters, and 6 is the smallest length accepted.
				ToastUtils.showToast(ForgetPwdActivity.this, "密码长度不能小于6");
			} else if (!password.equals(passwordAffirm)) {
				// The confirmation is compared only after the password has passed the empty and
				// length checks, so a mismatch message never hides one of those errors.
				ToastUtils.showToast(ForgetPwdActivity.this, "两次输入的密码不一致");
			} else {
				resetPassword();
			}
			break;
		default:
			break;
		}
	}

	private void resetPassword() {
		// ProgressDialog.show returns a dialog that is already visible. Keeping it in the field
		// lets the response callback dismiss it.
		progressDialog = ProgressDialog.show(this, "找回密码", "正在提交，请稍后...");
		String url = "http://203.0.113.10:8088/DoctorServer/user/resetPwd"
				+ ParamUtils.buildJsonQuery("cellphone", phone, "password", password);
		StringRequest req = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed before the response is handled, so it is gone whatever
				// the handler then does, including finish.
				progressDialog.dismiss();
				ResponseDealer.dealResponse(getApplicationContext(), response, new ErrorHandler() {
					@Override
					public boolean handleError(String errorCode, Context context) {
						if (errorCode.equals("200")) {
							ToastUtils.showToast(ForgetPwdActivity.this, "密码重置成功！");
							finish();
							return true;
						} else if ("404".equals(errorCode)) {
							ToastUtils.showToast(ForgetPwdActivity.this, "该手机号尚未注册");
							return true;
						}
						// Any code other than "200" and "404" returns false, marking it as not
						// handled here.
						return false;
					}
				});
			}
		}, new VolleyErrorListener(getApplicationContext(), progressDialog));

		// 添加到请求队列
		RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(req);
	}
}
