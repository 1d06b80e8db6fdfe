/*
 * Collects registration details for either a doctor or an ordinary user, checks them locally, and
 * sends them to the server. The radio listener flips isDoctor and shows or hides the hospital row.
 * onClick reads every input into the string fields, validates them, and builds a parameter map
 * whose type is "0" for doctors and "1" otherwise, then hands its JSON to register. register shows
 * a progress dialog and sends the encoded JSON through the shared Volley queue. Its listener
 * decodes the reply and either finishes the activity or reports why registration failed.
 */
package com.fenbevex.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonSerializer;
import unnamed.RequestManager;
import unnamed.ToastUtils;
import unnamed.VolleyErrorListener;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Snapshots of the inputs, refreshed from the EditTexts on every register click, so they
	 * always hold the values of the latest attempt.
	 */
	private String name = "";
	private String hospital = "";
	private String phone = "";
	private String password = "";
	private String passwordAffirm = "";

	// 注册按钮
	private Button registerButton;
	// 用户协议
	private TextView protocolLink;
	//勾选框
	private CheckBox agreeBox;
	// 用户类型单选按钮
	private RadioGroup radioGroup;
	private RadioButton doctorRadio;
	private RadioButton normalUserRadio;

	// 当注册用户为医生时显示的布局
	private LinearLayout doctorInclude;
	private LinearLayout hospitalLayout;
	private EditText hospitalInput;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText passwordConfirmInput;

	// 是否为医生的标识
	private boolean isDoctor = true;

	private ProgressDialog progressDialog;

	// 单选切换
	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup,
				int checkedRadioButtonId) {
			// Only the hospital row is hidden for ordinary users; its text is still read on
			// submit, but the ordinary-user branch ignores it and sends a fixed hospital value
			// instead.
			if (checkedRadioButtonId == R.id.radioDoctor) {
				hospitalLayout.setVisibility(View.VISIBLE);
				isDoctor = true;
			} else if (checkedRadioButtonId == R.id.radioNormalUser) {
				hospitalLayout.setVisibility(View.GONE);
				isDoctor = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		MyApp.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		// 标题栏设置
		setupDefaultTitleBar(getResources()
				.getString(R.string.register_title), false, true);
		// 用户类型选择
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(checkedListener);
		// 医生填写部分视图初始化
		doctorInclude = (LinearLayout) findViewById(R.id.include_register_doctor);
		// The hospital row and all text inputs live inside the included doctor layout, so they are
		// looked up from doctorInclude rather than the activity root; both user types share these
		// inputs.
		hospitalLayout = (LinearLayout) doctorInclude
				.findViewById(R.id.layout_hosptial);
		hospitalInput = (EditText) doctorInclude
				.findViewById(R.id.editText_hospital);
		nameInput = (EditText) doctorInclude.findViewById(R.id.editText_name);
		phoneInput = (EditText) doctorInclude
				.findViewById(R.id.editText_phone_number);
		passwordInput = (EditText) doctorInclude
				.findViewById(R.id.editText_password);
		passwordConfirmInput = (EditText) doctorInclude
				.findViewById(R.id.editText_password_affirm);
		// 用户协议初始化
		protocolLink = (TextView) findViewById(R.id.txt_register_protocol);
		protocolLink.setOnClickListener(this);
		// 添加下划线
		protocolLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 注册按钮
		registerButton = (Button) findViewById(R.id.btn_query);
		registerButton.setOnClickListener(this);

		agreeBox = (CheckBox) findViewById(R.id.box);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_query:
			hospital = hospitalInput.getText().toString();
			name = nameInput.getText().toString();
			phone = phoneInput.getText().toString();
			password = passwordInput.getText().toString();
			passwordAffirm = passwordConfirmInput.getText().toString();

			// True when name is non-empty, phone is non-empty and passes CommonUtils.isValidPhone,
			// and password has at least six characters. For example, "12345" (length 5) makes it
			// false and later yields the length toast. The hospital check is added only on the
			// doctor branch.
			boolean validBaseInfo = !(TextUtils.isEmpty(name)
					|| TextUtils.isEmpty(phone) || !CommonUtils
					.isValidPhone(phone)) && !TextUtils.isEmpty(password)
					&& password.length() > 5;
			// 如果选择的是医护人员
			if (isDoctor && validBaseInfo && !TextUtils.isEmpty(hospital)) {
				// 判断是否一致
				if (password.equals(passwordAffirm)) {
					try {
						Map<String, String> param = new HashMap<String, String>();
						param.put("name", name);
						param.put("hospital", hospital);
						param.put("cellphone", phone);
						param.put("password", password);
						param.put("type", "0");
						if (agreeBox.isChecked()) {
							JsonSerializer js = new JsonSerializer();
							String registerJson = js.toJson(param);
							register(registerJson);
						} else {
							ToastUtils.showToast(RegisterActivity.this, "请选择已阅读并同意");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ToastUtils.showToast(RegisterActivity.this, "两次输入的密码不一致");
				}

				// 普通用户注册
			} else if (!isDoctor && validBaseInfo) {
				if (password.equals(passwordAffirm)) {
					try {
						Map<String, String> param = new HashMap<String, String>();
						param.put("name", name);					
						// Ordinary users still send a hospital key, filled with fixed text, so
						// both branches send the same keys and differ only in type.
						param.put("hospital", "普通用户不应该有医院");
						param.put("cellphone", phone);
						param.put("password", password);
						param.put("type", "1");
						if (agreeBox.isChecked()) {
							JsonSerializer js = new JsonSerializer();
							String registerJson = js.toJson(param);
							register(registerJson);
						} else {
							ToastUtils.showToast(RegisterActivity.this, "请选择已阅读并同意");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ToastUtils.showToast(RegisterActivity.this, "两次输入的密码不一致");
				}

			} else {
				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(RegisterActivity.this, "请填写用户名");
				} else if (TextUtils.isEmpty(phone)) {
					ToastUtils.showToast(RegisterActivity.this, "请填写手机号");				
				} else if (!CommonUtils.isValidPhone(phone)) {
					ToastUtils.showToast(RegisterActivity.this, "手机号不合法");
				} else if(TextUtils.isEmpty(password)){
					ToastUtils.showToast(RegisterActivity.this, "请填写密码");
				} else if(password.length()<6) {
					ToastUtils.showToast(RegisterActivity.this, "密码长度不能小于6");
				} else {
					ToastUtils.showToast(RegisterActivity.this, "请填写完整的用户信息");
				}
			}
			break;
		case R.id.txt_register_protocol:
			openActivity(RegisterProtocolActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is kept in a field so the response listener can dismiss it and the error listener
	 * can be handed it.
	 */
	private void register(String registerJson) throws JSONException {
		progressDialog = ProgressDialog.show(this, "注册", "正在注册，请稍后...");
		// The JSON travels, after CodecUtil.encode, as the jsonData query parameter of a
		// StringRequest built from a URL alone, which Volley sends as GET.
		StringBuilder sb = new StringBuilder("http://203.0.113.10:8088/DoctorServer/user/register/phone?jsonData=");
		try {
			String encodedJson = CodecUtil.encode(registerJson);
			sb.append(encodedJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringRequest req = new StringRequest(
				sb.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed before the format check so the dialog closes even when the
						// reply is not JSON and is otherwise ignored.
						progressDialog.dismiss();
						if (!CommonUtils.isValidJson(response)) {
							return;
						}
						try {
							// The reply wraps the real payload as an encoded string in its "json"
							// field; it is decoded with CodecUtil and parsed a second time to
							// reach retCode.
							JSONObject json = new JSONObject(response);
							response = CodecUtil.decode(json.get("json")
									.toString());
							Log.d("register", response);
							json = new JSONObject(response);
							String code = json.getString("retCode");
							// retCode "200" means registered and closes this screen; "407" means
							// the phone number is already registered; any other code gets a
							// generic failure toast.
							if (code.equals("200")) {
								
								ToastUtils.showToast(RegisterActivity.this, "恭喜你注册成功！");
								finish();
							} else if ("407".equals(code)) {
								
								ToastUtils.showToast(RegisterActivity.this, "该手机号已经注册过");
							} else {
								
								ToastUtils.showToast(RegisterActivity.this, "注册失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new VolleyErrorListener(getApplicationContext(), progressDialog));

		// 添加到请求队列
		RequestManager.getInstance(getApplicationContext()).getRequestQueue()
				.add(req);
	}
}
