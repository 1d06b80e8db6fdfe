/*
 * Fetches the support phone, mail, address and homepage from the server each time the screen
 * resumes, and shows them. onCreate sets up the layout and caches the four text views. onResume
 * shows a progress dialog and queues a Volley string request: success goes to
 * ServiceResponseListener, and failure goes to VolleyErrorListener, which is handed the same
 * dialog. The listener unwraps the response, decodes the "sysInfo" field into a CustomerService
 * and fills only the non-empty values, then dismisses the dialog. The listener reads
 * progressDialog and the view fields, so onCreate and onResume must have set them before a
 * response arrives.
 */
package com.fenbevex.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.CustomerService;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.VolleyErrorListener;

/**
 * 客户服务信息
 * 
 */
public class CustomerServiceActivity extends BaseActivity {
	
	/**
	 * The last parsed record, written only by the response listener.
	 */
	private CustomerService service;
	/**
	 * A new dialog is created on every resume, and both the success and error listeners dismiss
	 * this instance.
	 */
	private ProgressDialog progressDialog;
	/**
	 * 公司电话
	 */
	private TextView phoneView;
	/**
	 * 邮箱
	 */
	private TextView mailView;
	/**
	 * 地址
	 */
	private TextView addressView;
	/**
	 * 公司网址
	 */
	private TextView homepageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_service);
		setupDefaultTitleBar(getResources().getString(R.string.customer_services), false, true);
		
		// Cached in fields so that the static listener can reach them through its weak reference.
		phoneView = (TextView)findViewById(R.id.tv_phone);
		mailView = (TextView)findViewById(R.id.tv_mail);
		addressView = (TextView)findViewById(R.id.tv_addr);
		homepageView = (TextView)findViewById(R.id.tv_homepage);

	}
	
	@Override
	public void onResume() {
		String url = "http://203.0.113.10:8088/COGADoctorServer/system/sysinfo";
		// Runs on every resume, so coming back to this screen fetches the information again.
		progressDialog = ProgressDialog.show(this, "安禾客服", "正在获取客服信息，请稍后...");
		RequestManager.getInstance(getApplicationContext()).getRequestQueue()
				.add(new StringRequest(url, new ServiceResponseListener(this), 
						new VolleyErrorListener(getApplicationContext(), progressDialog)));
		super.onResume();
	}
	
	/**
	 * Static and holding only a weak reference, so a pending request does not keep the activity
	 * alive. If the activity has been collected, the response is dropped.
	 */
	static class ServiceResponseListener implements Response.Listener<String> {
		
		private final WeakReference<CustomerServiceActivity> activityRef;
				
		public ServiceResponseListener(CustomerServiceActivity act) {
			activityRef = new WeakReference<CustomerServiceActivity>(act);
		}

		@Override
		public void onResponse(String response) {
			CustomerServiceActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			try {
				String result = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
				Log.d("CustomerService", result);
				String informationString = CommonUtils.getJsonField(result, "sysInfo");
				ObjectMapper mapper = JsonMapper.getMapper();
	            /*Decode JsonString*/
				String decodedInfo =CodecUtil.decode(informationString.substring(1, informationString.length() - 1));

				activity.service = mapper.readValue(decodedInfo, CustomerService.class);
				Log.d("CustomerService", activity.service.toString());
				
				// A null or empty value leaves the text that the layout already shows.
				if (!TextUtils.isEmpty(activity.service.getSupportphone())) {
					activity.phoneView.setText(activity.service.getSupportphone());
				}
				if (!TextUtils.isEmpty(activity.service.getSupportmail())) {
					activity.mailView.setText(activity.service.getSupportmail());
				}
				if (!TextUtils.isEmpty(activity.service.getCompanyadd())) {
					activity.addressView.setText(activity.service.getCompanyadd());
				}
				if (!TextUtils.isEmpty(activity.service.getCompanyhomepage())) {
					activity.homepageView.setText(activity.service.getCompanyhomepage());
				}
				
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the dialog even when parsing fails, since the catch
				// blocks only log.
				activity.progressDialog.dismiss();
			}
		}

		
	}

}
