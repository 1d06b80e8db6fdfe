/*
 * Shows a list of recorded videos for one meeting hall and lets the user search it. Creation reads
 * the meeting id, hall id, an optional hall name and an optional ready-made URL from the launching
 * intent, then either fetches that URL or builds a request from the ids. Each response carries an
 * encoded "json" field; once decoded, a retCode of "200" means every entry of Data.videos is
 * mapped to a VideoList and shown through a VideoItemAdapter. A search does not filter this list:
 * it builds a different encoded URL and opens SearchResultVideoListActivity with it.
 */
package com.fenbevex.ui.activity.recordvideo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.VideoList;
import com.fenbevex.ui.activity.BaseActivity;
import com.fenbevex.ui.activity.SettingsActivity;
import com.fenbevex.ui.widget.ContextSearchBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.JsonSerializer;
import unnamed.RequestManager;
import unnamed.VideoItemAdapter;
import unnamed.VolleyErrorListener;

public class VideoListActivity extends BaseActivity implements ContextSearchBox.OnSearchListener {

	private ContextSearchBox searchBox;
	private String meetingId;
	private String meetingHallId;
	private TextView hallNameView;
	private String videoUrl;
	private String hallName;

	private ListView videoListView;
	/**
	 * Shared between requests: requestVideos clears it, the response callback refills it, and the
	 * adapter is built on this same list object.
	 */
	List<VideoList> videos = new ArrayList<VideoList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videolist_layout);

		// readExtras must run first, because initViews uses the fields it sets to pick the loading
		// path and the hall label.
		readExtras();
		initViews();


	}



	private void readExtras() {

		Intent intent = getIntent();
		// The ids are taken only when both extras exist; if either is missing, both stay null and
		// this hallName read is skipped.
		if (intent.hasExtra("id") && intent.hasExtra("hallid")) {
			meetingId = intent.getStringExtra("id");
			meetingHallId = intent.getStringExtra("hallid");
			if (intent.hasExtra("hallName")) {
				hallName = intent.getStringExtra("hallName");
			}
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// "url" is optional. When absent, videoUrl stays null and the videos are loaded by the
			// ids.
			if (bundle.containsKey("url")) {
				videoUrl = bundle.getString("url");
			}
			// This bundle read sets hallName whenever the extra exists, even when the ids were
			// missing above.
			if (bundle.containsKey("hallName")) {
				hallName = bundle.getString("hallName");
			}
		}
	}

	private void initViews() {

		setupDefaultTitleBar(getResources().getString(R.string.redio_title) , false, true);

		searchBox = (ContextSearchBox) findViewById(R.id.searchBox);
		searchBox.setOnSearchListener(this);

		hallNameView = (TextView) findViewById(R.id.hallNameTV);

		videoListView = (ListView) findViewById(R.id.listView_video);

		// The label is shown only for a non-blank name that is not the literal text "null";
		// otherwise it keeps the visibility set in the layout.
		if (hallName != null && !hallName.trim().equals("") && !hallName.equals("null")) {
			hallNameView.setText(hallName);
			hallNameView.setVisibility(View.VISIBLE);
		}

		// A supplied URL wins over the ids, so a caller that passes "url" gets exactly that
		// request.
		if (videoUrl != null) {
			requestVideos(videoUrl);
		} else {
			loadVideos(meetingId, meetingHallId);
		}


	}

	/**
	 * Builds the query by serializing a map of the two ids to JSON, encoding it with CodecUtil and
	 * appending it after "?jsonData=".
	 */
	private void loadVideos(String meetingId, String meetingHallId) {

		StringBuffer buffer = new StringBuffer("http://203.0.113.10:8088/COGADoctorServer/video/recordVideos");
		buffer.append("?jsonData=");

		Map<String, String> json = new HashMap<>();
		json.put("meetingId", meetingId);
		json.put("meetingHallId", meetingHallId);

		String jsonData = CodecUtil.encode(new JsonSerializer().toJson(json));
		buffer.append(jsonData);

		String url = buffer.toString();

		requestVideos(url);

	}


	private void requestVideos(String url){

		// Cleared before each request so a new response replaces the old entries instead of adding
		// to them.
		videos.clear();

		RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// Responses that fail the JSON check are dropped with no message and no list
				// change.
				if (CommonUtils.isValidJson(response)) {

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// The payload is wrapped: the outer object's "json" string is decoded by
						// CodecUtil into the object that holds retCode and Data.
						String json = jsonObject.get("json").toString();
						String decData = CodecUtil.decode(json);
						Log.i("dsc", decData);
						JSONObject dataJsonObject = new JSONObject(decData);
						String retcode = dataJsonObject.getString("retCode");

						VideoItemAdapter adapter = null;

						// Any retCode other than "200" sets no adapter, and the list stays as
						// cleared.
						if (retcode.equals("200")) {
							JSONObject data = dataJsonObject.getJSONObject("Data");
							JSONArray videosArray = data.getJSONArray("videos");
							for (int i = 0; i < videosArray.length(); i++) {
								JSONObject videoObject = videosArray.getJSONObject(i);
								// Each element is turned back into a string and mapped to
								// VideoList by Jackson.
								VideoList video = JsonMapper.getMapper().readValue(videoObject.toString(),
										VideoList.class);

								videos.add(video);
							}
							adapter = new VideoItemAdapter(VideoListActivity.this, videos);

							videoListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						// A failure part way through is only printed; videos added before it stay
						// in the list, but no adapter is set, because that happens after the loop.
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}, new VolleyErrorListener(getApplicationContext())));

	}


	@Override
	protected void onSetButtonClick() {
		super.onSetButtonClick();
		// The settings button opens SettingsActivity with no extras.
		openActivity(SettingsActivity.class, null);
	}

	@Override
	public void onSearch(String query) {
		Map<String, String> data = new HashMap<>();
		// The text is read from searchBox.getQuery(), not from the query argument; type "1" and
		// both ids go in the same map.
		data.put("name", searchBox.getQuery());
		data.put("type", "1");
		data.put("meetingId", meetingId);
		data.put("meetingHallId", meetingHallId);

		Bundle bundle = new Bundle();

		StringBuffer buffer = new StringBuffer("http://203.0.113.10:8088/COGADoctorServer/search/thirdLevel");
		buffer.append("?jsonData=");

		String json = new JsonSerializer().toJson(data);
		String encryptJson = CodecUtil.encode(json);
		buffer.append(encryptJson);

		String videoUrl = buffer.toString();
		// The search URL is passed under "url", the key readExtras uses here for a ready-made
		// request.
		bundle.putString("url", videoUrl);

		openActivity(SearchResultVideoListActivity.class, bundle);

	}


}
