/*
 * Result list for searches started from the other screens. It takes a ready-made request URL from
 * the "url" extra, fetches it, decodes the reply envelope and shows the Data.videos entries as
 * VideoList rows through VideoItemAdapter. The search box in the shared layout is hidden, so a new
 * search must start from another screen. videoList is shared between loadVideos and the adapter:
 * it is cleared before each request and filled in the reply callback.
 */
package com.fenbevex.ui.activity.recordvideo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.VideoList;
import com.fenbevex.ui.activity.BaseActivity;
import com.fenbevex.ui.activity.SettingsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.VideoItemAdapter;
import unnamed.VolleyErrorListener;

/**
 * 类描述: 搜索视频列表页面
 */
public class SearchResultVideoListActivity extends BaseActivity {

	private ListView listView;
	private String url;
	private String title;
	private String keyword;
	private String type;
	/**
	 * Handed to VideoItemAdapter as it is, so the adapter shows whatever this list holds.
	 */
	List<VideoList> videoList = new ArrayList<VideoList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist_layout);
		initViews();
		// Runs after initViews, so listView is bound before any reply can arrive.
		loadFromIntent();
	}

	private void initViews() {
		setupDefaultTitleBar("搜索结果", true, true);
		findViewById(R.id.searchBox).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listView_video);
	}

	private void loadFromIntent() {
		Bundle bundle = getIntent().getExtras();
		// The URL is taken only when the extras carry a "url" key. Callers build it with the
		// encoded jsonData query already appended.
		if (bundle != null) {
			if (bundle.containsKey("url")) {
				url = bundle.getString("url");
			}
		}
		loadVideos(url);
	}

	private void loadVideos(String url) {
		// Clearing first keeps entries from an earlier load from appearing again.
		videoList.clear();
		RequestQueue queue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (CommonUtils.isValidJson(response)) {
							try {
								String json = CodecUtil.decode(new JSONObject(response).get("json").toString());
								Log.i("dsc", json);
								JSONObject jsonObject = new JSONObject(json);
								// Only retCode "200" sets an adapter. On other codes, or on a
								// caught exception, the ListView keeps whatever it showed before.
								if (jsonObject.getString("retCode").equals("200")) {
									JSONArray array = jsonObject.getJSONObject("Data").getJSONArray("videos");
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										// If an element fails to map, the entries added before it
										// stay in videoList, but the loop stops and no adapter is
										// set.
										VideoList video = JsonMapper.getMapper().readValue(object.toString(), VideoList.class);
										videoList.add(video);
									}
									VideoItemAdapter adapter = new VideoItemAdapter(SearchResultVideoListActivity.this, videoList);
									listView.setAdapter(adapter);
								}
							} catch (JSONException e) {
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
				}, new VolleyErrorListener(getApplicationContext()));
		queue.add(request);
	}

	@Override
	protected void onSetButtonClick() {
		super.onSetButtonClick();
		openActivity(SettingsActivity.class, null);
	}
}
