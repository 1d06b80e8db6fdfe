/*
 * Drives phone-and-password sign-in. doLogin checks the two fields, and requestLogin serializes
 * them to JSON, encodes that with CodecUtil and queues a GET on the shared Volley queue while a
 * progress dialog shows. LoginResponseListener decodes the reply's "json" field. On retCode "200"
 * it may save the credentials, then caches the user info, queues a favourites request and finishes
 * the activity. FavListListener passes that reply to FavoriteSyncTask, a background thread that
 * rebuilds the user's locally stored favourites. All three hold the activity through a
 * WeakReference, so they do nothing once it has been collected.
 */
package com.fenbevex.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.database.FavoriteDao;
import com.fenbevex.model.Favorite;

import de.greenrobot.dao.query.WhereCondition;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSetup;
import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.JsonSerializer;
import unnamed.LogConfig;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.ToastUtils;
import unnamed.UserPrefs;
import unnamed.VolleyErrorListener;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Button registerButton;
	private Button loginButton;
	private EditText accountInput;
	private EditText passwordInput;
	private TextView forgetPwdText;
	private CheckBox autoLoginBox;
	/**
	 * phone and password are captured by doLogin when the request is built, and the response
	 * listener reads them later to save them. They therefore match the fields at send time, not
	 * any later edits.
	 */
	private String phone;
	private String password;

	/**
	 * Package-private so the static listener can dismiss it. It is created in requestLogin and
	 * stays null until the first attempt that passes validation.
	 */
	ProgressDialog progressDialog;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		MyApp.getInstance().addActivity(this);
		initViews();
		AppSetup.initSdk(getApplicationContext());
		LogConfig.setEnabled(true);
		AppSetup.configure(MyApp.debugMode);
		// This preferences file holds the username/password pair written after a successful login
		// while the auto-login box is checked.
		prefs = getApplicationContext().getSharedPreferences("pref_account",
				Context.MODE_PRIVATE);
		// Auto-login fills both fields from saved values and calls doLogin at once. If nothing was
		// saved, the empty phone fails validation and a toast appears instead of a request. The
		// box is checked after doLogin but before the asynchronous reply can arrive, so the
		// listener sees it checked.
		if (UserPrefs.isAutoLogin()) {
			accountInput.setText(prefs.getString("username", ""));
			passwordInput.setText(prefs.getString("password", ""));
			doLogin();
			autoLoginBox.setChecked(true);
		}
	}

	private void initViews() {
		accountInput = (EditText) findViewById(R.id.edtTxt_account);
		passwordInput = (EditText) findViewById(R.id.edtTxt_pwd);
		autoLoginBox = (CheckBox) findViewById(R.id.chk_autologin);
		autoLoginBox.setOnCheckedChangeListener(this);
		forgetPwdText = (TextView) findViewById(R.id.login_forgetpw);
		forgetPwdText.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);

		findViewById(R.id.set_btn).setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chk_autologin:
			// The choice is persisted immediately through UserPrefs, and it is what the next
			// onCreate reads through isAutoLogin.
			UserPrefs.setAutoLogin(isChecked);
			break;
		default:
			break;
		}

	}

	/**
	 * Static with a weak reference so a queued request does not keep a closed screen alive; a
	 * reply that arrives after collection is dropped.
	 */
	static class LoginResponseListener implements Response.Listener<String> {
		private final WeakReference<LoginActivity> activityRef;

		public LoginResponseListener(LoginActivity activity) {
			this.activityRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void onResponse(String response) {
			handleLoginResponse(response);
		}

		public void handleLoginResponse(String response) {
			final LoginActivity login = activityRef.get();
			if (login == null) {
				return;
			}
			// The dialog is dismissed before the body is checked, so a reply that is not valid
			// JSON simply leaves the form showing with no message.
			login.progressDialog.dismiss();
			if (CommonUtils.isValidJson(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					// The payload is wrapped. The outer object's "json" value is decoded with
					// CodecUtil, and the decoded text is parsed again to read retCode.
					response = CodecUtil.decode(obj.get("json").toString());
					Log.i("dsc", response);
					JSONObject desJson = new JSONObject(response);
					// Only the string "200" counts as success, and any other code shows a toast. A
					// missing key throws JSONException, which is only printed.
					if (desJson.getString("retCode").equals("200")) {
						if (login.autoLoginBox.isChecked()) {
							SharedPreferences.Editor edit = login.prefs.edit();
							edit.putString("username", login.phone);
							edit.putString("password", login.password);
							edit.commit();
						}
						UserPrefs.setLoginResult(response);
						MyApp.getInstance().loggedIn = false; // 更新用户登录信息
						// The user info is cached before the favourites URL is built, because
						// loadUserInfo supplies the user id for that URL.
						MyApp.getInstance().cacheUserInfo(response);
						// 登录成功获取收藏列表
						String favURL = "http://203.0.113.10:8088/COGADoctorServer/user/favList"
								+ ParamUtils.buildJsonQuery("userId",
										MyApp.getInstance().loadUserInfo(login)
												.getId());
						StringRequest favRequest = new StringRequest(favURL,
								new FavListListener(login), null);
						RequestManager.getInstance(
								login.getApplicationContext())
								.getRequestQueue().add(favRequest);
						// The activity is finished right after the favourites request is queued.
						// FavListListener holds it only weakly, so the sync is skipped if the
						// activity has been collected by the time the reply arrives.
						login.finish();
					} else {
						ToastUtils.showToast(login, "请检查手机或密码是否正确");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	static class FavListListener implements Response.Listener<String> {

		private final WeakReference<LoginActivity> activityRef;

		public FavListListener(LoginActivity activity) {
			this.activityRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void onResponse(String response) {
			handleFavList(response);
		}

		public void handleFavList(String response) {
			LoginActivity login = activityRef.get();
			if (login != null) {
				// Volley delivers replies on the main thread, so the database work is handed to a
				// separate thread.
				FavoriteSyncTask task = new FavoriteSyncTask(response, login);
				task.start();

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forgetpw:
			openActivity(ForgetPwdActivity.class, null);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_register:
			openActivity(RegisterActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects an empty or invalid phone and then an empty password, each with a toast, before any
	 * dialog is shown. Otherwise it builds a {password, cellphone} map for serialization. If
	 * serialization throws, the attempt stops with no dialog shown.
	 */
	private void doLogin() {
		phone = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(phone) || !CommonUtils.isValidPhone(phone)) {
			ToastUtils.showToast(this, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(this, "请输入密码");
			return;
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("password", password);
			map.put("cellphone", phone);
			JsonSerializer ser = new JsonSerializer();
			String json = ser.serialize(map);
			requestLogin(json);
		} catch (Exception e) {

		}

	}

	private void requestLogin(final String json) {
		// The dialog is shown before the request is queued, so both the success listener and
		// VolleyErrorListener have a dialog to dismiss.
		progressDialog = ProgressDialog.show(LoginActivity.this, "登录",
				"正在登录，请稍后...");
		// The encoded JSON is sent as the jsonData query parameter of a GET.
		final String param = CodecUtil.encode(json);
		String requestUrl = "http://203.0.113.10:8088/COGADoctorServer/user/login?jsonData="
				+ param;
		StringRequest request = new StringRequest(requestUrl,
				new LoginResponseListener(this), new VolleyErrorListener(
						getApplicationContext(), progressDialog));
		RequestManager.getInstance(getApplicationContext()).getRequestQueue()
				.add(request);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	static class FavoriteSyncTask extends Thread {
		private String favJson;
		private final WeakReference<LoginActivity> activityRef;

		public FavoriteSyncTask(String favJson, LoginActivity login) {
			this.favJson = favJson;
			this.activityRef = new WeakReference<LoginActivity>(login);
		}

		@Override
		public void run() {
			LoginActivity login = activityRef.get();
			if (login == null) {
				return;
			}
			// The id comes from the app-wide user info that the login listener cached, not from
			// this reply.
			String userId = MyApp.getInstance().getUserInfo().getId();
			FavoriteDao favoriteDao = MyApp
					.getInstance()
					.getDaoSession(login.getApplicationContext())
					.getFavoriteDao();
			// All cached favourites for this user are deleted before the reply is parsed. A reply
			// that fails to parse therefore leaves the user with none stored locally.
			WhereCondition.PropertyCondition property = new WhereCondition.PropertyCondition(
					FavoriteDao.Properties.userId, "=?", userId);
			// 删除该用户已缓存的收藏
			favoriteDao.queryBuilder().where(property).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			favJson = ResponseDealer.dealResponse(MyApp.getInstance(), favJson);
			ObjectMapper mapper = JsonMapper.getMapper();
			// A collection type makes Jackson build Favorite objects rather than plain maps.
			JavaType javaType = TypeFactory.collectionType(List.class,
					Favorite.class);
			try {
				List<Favorite> favorites = mapper.readValue(
						CommonUtils.getJsonField(favJson, "favourites"),
						javaType);
				for (Favorite fav : favorites) {
					// Each entry is stamped with the current user id, so the next sync's delete by
					// userId removes it. insertOrReplace overwrites any row with the same key.
					fav.setUserId(userId);
					favoriteDao.insertOrReplace(fav);
				}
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
