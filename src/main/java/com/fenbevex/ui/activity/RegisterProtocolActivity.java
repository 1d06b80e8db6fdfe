/*
 * Shows the registration agreement by fetching it from the server and rendering its decoded HTML
 * in a WebView. initViews queues the request. The listener checks the reply is JSON, unwraps it
 * with ResponseDealer, reads the "agreement" text, decodes it with CodecUtil, and loads it with a
 * style rule that scales images.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.VolleyErrorListener;

public class RegisterProtocolActivity extends BaseActivity {

	private WebView webView;
	private String protocolUrl = "http://203.0.113.10:8088/DoctorServer/system/agreement";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_protocol);
		setupDefaultTitleBar(getResources().getString(R.string.register_title), false, true);
		initViews();
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.protocolWebView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		RequestManager.getInstance(getApplicationContext())
		.getRequestQueue().add(new StringRequest(protocolUrl, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}
			
			public void handleResponse(String response) {			
				if (!CommonUtils.isValidJson(response)) {
					return;
				}
				String jsonString = ResponseDealer.dealResponse(RegisterProtocolActivity.this, response);
				ObjectMapper mapper = JsonMapper.getMapper();
				try {
					JsonNode tree = mapper.readTree(jsonString);
					// path yields a missing node rather than null for an absent key, and
					// getTextValue returns null for it or for a non-text value, so either case
					// leaves the page blank.
					String agreement = tree.path("agreement").getTextValue();
					if (agreement == null) {
						return;
					}
					Log.d("agreement", agreement);
					agreement = CodecUtil.decode(agreement);
					// Prepended so inline images keep their aspect ratio and never exceed the
					// WebView's width.
					String cssStyle = "<style>img{display: inline;height: auto;max-width: 100%;}</style>";
					String html = cssStyle + agreement;
					webView.loadDataWithBaseURL("file://", html, "text/html", "UTF-8", "about:blank");
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, new VolleyErrorListener(getApplicationContext())));
		
	}
	
	@Override
	protected void onSetButtonClick() {
		// The title bar's settings button opens SettingsActivity after the base handling runs.
		super.onSetButtonClick();
		openActivity(SettingsActivity.class, null);
	}

}
