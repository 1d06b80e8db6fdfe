/*
 * Shows one doctor's profile and message board, picked by the "id" intent extra. loadDoctorInfo
 * builds the info URL from that id and the current user's id, queues the request, and installs a
 * MessageBoardFragmentDoc in the mb_area container. infoListener decodes the response and passes
 * the DoctorInfo to handler, which fills the header views. It also gives the messages array to the
 * fragment. When the fragment reports a new post, onMessagePosted requests the same infoUrl again
 * and reloads only the messages. infoUrl and messageBoardFragment are both set in loadDoctorInfo,
 * and both callbacks depend on them.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.DoctorInfo;
import com.fenbevex.ui.fragment.MessageBoardFragmentDoc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.JsonSerializer;
import unnamed.LoadingHelper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

/**
 * 医生详细信息界面
 * 
 */
public class DoctorInfoActivity extends BaseFragmentActivity
		implements MessageBoardFragmentDoc.OnMessagePostedListener {
	private ImageView imageView;
	private TextView hospitalView;
	private TextView jobTitleView;
	private TextView nameView;
	private TextView descView;
	/**
	 * Created in onCreate before loadDoctorInfo, because handler uses it to load the doctor's
	 * picture.
	 */
	private LoadingHelper imageLoader;
	
	private ListView messageList;
	private FragmentManager fragmentManager;
	/**
	 * Kept so that onMessagePosted can send exactly the same request again.
	 */
	private String infoUrl;
	private MessageBoardFragmentDoc messageBoardFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info_activity);
		setupDefaultTitleBar(getResources().getString(R.string.doctor_list),
				true,
				true);

		imageLoader = new LoadingHelper(this);
		loadDoctorInfo();
	}
	
	private void loadDoctorInfo() {
		imageView = (ImageView)findViewById(R.id.docImgView);
		descView = (TextView)findViewById(R.id.docInfoDesc);
		hospitalView = (TextView)findViewById(R.id.docInfoHospital);
		jobTitleView = (TextView)findViewById(R.id.docInfoJob);
		nameView = (TextView)findViewById(R.id.docInfoName);
		messageList = (ListView)findViewById(R.id.msg_list);
        
        Bundle extras = this.getIntent().getExtras();
        // Without extras, no request is sent and no fragment is added, so the views keep their
        // layout defaults.
        if (extras != null) {
            String docId = extras.getString("id");
            
            StringBuffer url = new StringBuffer("http://203.0.113.10:8088/COGADoctorServer/doctor/doctorInfo?jsonData=");
            Map<String, String> queryMap = new HashMap<String, String>();
            // The doctor id and the current user's id are serialized to JSON, encoded with
            // CodecUtil and appended as the jsonData query parameter.
            queryMap.put("doctorId", docId);
			queryMap.put("userId", MyApp.getInstance().getUserInfo().getId());
            url.append(CodecUtil.encode(new JsonSerializer().toJson(queryMap)));
            
            infoUrl = url.toString();
            // No error listener is passed, so a failed request triggers no callback in this class.
            StringRequest stringRequest = new StringRequest(infoUrl, infoListener, null);
            RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);   
            
            fragmentManager = this.getSupportFragmentManager();
    		FragmentTransaction transaction = fragmentManager.beginTransaction();
    		// The board key is "do" followed by the doctor id; an id of 42 gives "do42". The
    		// fragment also receives the activity's msg_list view.
    		messageBoardFragment = new MessageBoardFragmentDoc(this, "do" + docId, null, messageList);
    		// Replace removes any fragment already in mb_area before adding this one.
    		transaction.replace(R.id.mb_area, messageBoardFragment);
    		transaction.commit();
        }
	}

	@Override
	protected void onSetButtonClick() {
		super.onSetButtonClick();
		openActivity(SettingsActivity.class, null);
	}
	
	/**
	 * A field initializer, so it exists before onCreate queues the request that uses it.
	 */
	Response.Listener<String> infoListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (CommonUtils.isValidJson(response)) {
				try {
						JSONObject jsonObject = new JSONObject(response);
						String jsonField = jsonObject.get("json").toString();
						// 医生信息
						String decodedJson =CodecUtil.decode(jsonField);
            			JSONObject jsonBody = new JSONObject(decodedJson);
            			String retCode = jsonBody.getString("retCode");
						if (retCode.equals("200")) {
							JSONObject data = jsonBody.getJSONObject("Data");
							JSONObject doctorinfo = data.getJSONObject("doctor");
							DoctorInfo doctor = JsonMapper.getMapper().readValue(doctorinfo.toString(), DoctorInfo.class);							
							
							// The parsed doctor travels to handler as the message's obj. The view
							// updates run in handleMessage, not inside this callback.
							Message doctorMessage = Message.obtain();
							doctorMessage.obj = doctor;
							handler.sendMessage(doctorMessage);
							
							JSONArray messages = data.getJSONArray("messages");
							// The fragment receives the messages array as a JSON string.
							messageBoardFragment.loadMessages(messages.toString());

						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};	

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DoctorInfo doctor = (DoctorInfo)msg.obj;
			hospitalView.setText(doctor.getHospital());
			jobTitleView.setText(doctor.getJobTitle());
			nameView.setText(doctor.getName());
			imageLoader.loadImage(doctor.getImgurl(),imageView, 0, 0,120,140);
			// The self description is itself encoded, so it is decoded before the label is added
			// in front of it.
			String desc = "专家简介: " + CodecUtil.decode(doctor.getSelfDesc());
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(desc);
			// Colors characters 0 to 4: the four-character label and its colon, but not the space
			// after it.
			spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.group_title_1)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			descView.setText(spannableStringBuilder);
		}
	};

	@Override
	public void onMessagePosted() {
		RequestManager.getInstance(getApplicationContext()).getRequestQueue()
				.add(new StringRequest(infoUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// This refresh path unwraps the response with ResponseDealer and reads
							// "messages" from the top of the result. The first load, by contrast,
							// decodes by hand and reads from inside Data.
							String result = ResponseDealer.dealResponse(getApplicationContext(), response);
							ObjectMapper mapper = JsonMapper.getMapper();
							JsonNode node = mapper.readTree(result);
							messageBoardFragment.loadMessages(node.path("messages").toString());
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Errors are ignored, so the message list keeps its previous content.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}));
	}
}
