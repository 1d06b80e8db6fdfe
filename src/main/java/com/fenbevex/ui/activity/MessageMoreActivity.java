/*
 * Lists one kind of message for the current user in a BaseMessageGroupFragment. onCreate reads the
 * messageType extra, picks the title and adds the fragment. onStart queues the messageMore
 * request, so the list is fetched again every time the activity becomes visible.
 * MessageListListener is both the success and the error callback. It filters the parsed messages
 * by type and hands them to the fragment, or hands over null after showing a network-error toast.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.MessageModel;
import com.fenbevex.ui.fragment.BaseMessageGroupFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

public class MessageMoreActivity extends BaseFragmentActivity {
	private FragmentManager fragmentManager;
	BaseMessageGroupFragment messageFragment;
	private String articleType;
	private String articleGroupId;
	/**
	 * Read from the intent with a default of 0. It picks the title, is sent to the server and
	 * drives the filter in handleMessages.
	 */
	private int messageType;
	MessageListListener messageListener = new MessageListListener();
	private String pageTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgs_home);
		messageType = getIntent().getIntExtra("messageType", 0);
		
		// Only types 0 and 2 get a title; any other value leaves pageTitle null when the title bar
		// is set up.
		if (messageType == 0) {
			pageTitle = "系统通知";
		} else if(messageType == 2) {
			pageTitle = "留言板";
		}
		setupDefaultTitleBar(pageTitle, false, true);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fragment is created in onCreate, before onStart queues the request, because both
		// listener paths call messageFragment.setMessages.
		messageFragment = new BaseMessageGroupFragment(this, messageType, true);
		transaction.add(R.id.fragment_list, messageFragment);
		transaction.commit();
	}
	@Override
	protected void onStart() {
		super.onStart();
		initViews();
	}
	private void initViews() {
		// The user id comes from the app-wide cached user info, and the type is sent as a string.
		String messageURL = "http://203.0.113.10:8088/COGADoctorServer/message/messageMore"+ParamUtils.buildJsonQuery("userId",MyApp.getInstance().getUserInfo().getId(),"type",messageType+"");
		StringRequest messageRequest = new StringRequest(messageURL,messageListener,messageListener);
		RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(messageRequest);
	}
	
	@Override
	protected String getSearchParams(String keyword) {
		return ParamUtils.buildJsonQuery("articleType",articleType,"articleGroup",articleGroupId,"articleName",keyword);
	}
	class MessageListListener implements Response.ErrorListener,Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			handleMessages(response);
		}
		public void handleMessages(String response) {
			response = ResponseDealer
					.dealResponse(MessageMoreActivity.this, response);
			ObjectMapper mapper = JsonMapper.getMapper();
			JavaType javaType = TypeFactory.collectionType(List.class,
					MessageModel.class);
			try {
				List<MessageModel> messages = mapper
						.readValue(CommonUtils.getJsonField(response,
								"messages"), javaType);
				List<MessageModel> tempList = new ArrayList<MessageModel>();
				for(MessageModel message:messages) {
					// Type 0 keeps only messages whose type is "0"; any other type keeps
					// everything except "0". Example: with messageType 2 and messages of types 0,
					// 1 and 2, the 1 and 2 entries are kept.
					if(messageType == 0) {
						if(message.getType().equals(String.valueOf(messageType))) {
							tempList.add(message);
						}
					} else {
						if(!message.getType().equals(String.valueOf(0))) {
							tempList.add(message);
						}
					}
				}
				// Reached only when parsing succeeds. A parse error is printed and leaves the
				// fragment's current list as it was.
				messageFragment.setMessages(tempList);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error != null) {
				Log.d("Volley", error.getMessage() + error.toString());
			}
			String netErrorInfo = getResources().getString(
					R.string.net_error_toast);
			Toast.makeText(MessageMoreActivity.this, netErrorInfo, Toast.LENGTH_LONG)
					.show();
			// On a network error the fragment receives null rather than an empty list.
			messageFragment.setMessages(null);
		}
	}
}
