/*
 * First level of the recorded-video browser. It requests the list of meetings, decodes the reply
 * envelope, maps entries to VideoMeetingPlace and lists their names. Tapping a name opens
 * MeetingHallActivity with the meeting's id as the "id" extra, which that screen requires. A
 * search sends the query to the first-level search URL and shows the results in
 * SearchResultVideoListActivity. initViews must run before loadMeetingPlaces, since the reply
 * writes into listView.
 */
package com.fenbevex.ui.activity.recordvideo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.VideoMeetingPlace;
import com.fenbevex.ui.activity.BaseActivity;
import com.fenbevex.ui.activity.SettingsActivity;
import com.fenbevex.ui.widget.ContextSearchBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.JsonSerializer;
import unnamed.RequestManager;
import unnamed.VolleyErrorListener;

public class MeetingPlaceActivity extends BaseActivity implements ContextSearchBox.OnSearchListener {

	private ListView listView;
	private ContextSearchBox searchBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_place_activity);
		setupDefaultTitleBar(getResources().getString(R.string.redio_title), false, true);
		initViews();
		loadMeetingPlaces("http://203.0.113.10:8088/DoctorServer/video/meeting");
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.videoMeetingListView);
		searchBox = (ContextSearchBox) findViewById(R.id.searchBox);
		searchBox.setOnSearchListener(this);
	}

	private void loadMeetingPlaces(String url) {
		RequestQueue queue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (CommonUtils.isValidJson(response)) {
							try {
								JSONObject jObject = new JSONObject(response);
								// The outer object's "json" field is passed through
								// CodecUtil.decode, and the result is parsed as the payload.
								String decoderData = jObject.get("json").toString();
								String json = CodecUtil.decode(decoderData);
								Log.i("dsc", json);
								JSONObject jsObject = new JSONObject(json);
								// Only "200" sets an adapter. Other codes, and envelope parse
								// failures caught below, leave the list empty.
								if (jsObject.getString("retCode").equals("200")) {//返回正确
									JSONObject data = jsObject.getJSONObject("Data");
									JSONArray array = data.getJSONArray("meeting");
									List<VideoMeetingPlace> places = new ArrayList<>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										// Mapping errors are caught per element, so a bad entry is
										// skipped and the rest are still listed. With five entries
										// and one malformed, four rows appear, whereas the other
										// screens drop the whole list.
										try {
											VideoMeetingPlace place = JsonMapper.getMapper().readValue(object.toString(), VideoMeetingPlace.class);
											places.add(place);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									listView.setAdapter(new MeetingPlaceAdapter(places));
								}

							} catch (JSONException e) {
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


	/**
	 * Adapter over the list of places exactly as it was passed in; the position doubles as the
	 * item id.
	 */
	public class MeetingPlaceAdapter extends BaseAdapter {
		private List<VideoMeetingPlace> places;

		public MeetingPlaceAdapter(List<VideoMeetingPlace> places) {
			this.places = places;
		}

		@Override
		public int getCount() {
			return places.size();
		}

		@Override
		public Object getItem(int position) {
			return places.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final VideoMeetingPlace place = places.get(position);
			// A row is inflated only when no recycled view is offered. On reuse, the holder in the
			// tag supplies the TextView.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MeetingPlaceActivity.this).inflate(R.layout.meeting_place_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(place.getName());
			// The listener is rebound on every bind, so a recycled row opens the meeting it
			// currently shows.
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Only the meeting id is passed, and MeetingHallActivity reads it back under
					// the same "id" key.
					bundle.putString("id", place.getId());
					Intent intent = new Intent(MeetingPlaceActivity.this, MeetingHallActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView nameView;
		}
	}

	@Override
	public void onSearch(String str) {
		Map<String, String> params = new HashMap<>();
		// Same first-level search as the landing screen: the box's query plus type "1".
		params.put("name", searchBox.getQuery());
		params.put("type", "1");
		JsonSerializer serializer = new JsonSerializer();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://203.0.113.10:8088/DoctorServer/search/firstLevel?jsonData=" + CodecUtil.encode(serializer.toJson(params)));
		openActivity(SearchResultVideoListActivity.class, bundle);
	}
}
