/*
 * Second level of the recorded-video browser. It reads a meeting id from the launching intent,
 * requests that meeting's halls with the id encoded into the jsonData parameter, and lists the
 * hall names. Tapping a name opens VideoListActivity with the meeting id, hall id and hall name. A
 * search is limited to the same meeting through the second-level search URL, and its results are
 * shown by SearchResultVideoListActivity. meetingId is set once in initViews, then shared by the
 * request, every row click and onSearch.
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
import com.fenbevex.model.VideoMeetingHall;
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
import unnamed.VolleyErrorListener;

public class MeetingHallActivity extends BaseActivity implements ContextSearchBox.OnSearchListener {

	private ListView listView;
	/**
	 * Set from the "id" extra in initViews. onSearch and the row listeners read it, so they rely
	 * on initViews having run first.
	 */
	private String meetingId;
	private ContextSearchBox searchBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_hall_activity);
		setupDefaultTitleBar(getResources().getString(R.string.redio_title), false, true);
		listView = (ListView) findViewById(R.id.meetingHall);
		searchBox = (ContextSearchBox) findViewById(R.id.searchBox);
		searchBox.setOnSearchListener(this);
		// Runs after listView and searchBox are bound, because the reply callback sets the adapter
		// on listView.
		initViews();
	}

	private void initViews() {
		StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10:8088/DoctorServer/video/meetingHall?jsonData=");
		JsonSerializer jsonSerializer = new JsonSerializer();
		// The launching intent must carry extras with an "id" string, which MeetingPlaceActivity
		// supplies. If the intent has no extras at all, getExtras returns null and this line
		// throws.
		meetingId = getIntent().getExtras().getString("id");
		Map<String, String> map = new HashMap<>();
		map.put("meetingId", meetingId);
		// The map is serialised by JsonSerializer, passed through CodecUtil.encode and appended as
		// the jsonData value.
		stringBuffer.append(CodecUtil.encode(jsonSerializer.toJson(map)));
		RequestQueue queue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();

		StringRequest request = new StringRequest(stringBuffer.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (CommonUtils.isValidJson(response)) {
							try {
								// Same envelope as the other screens: the outer "json" field is
								// decoded, then parsed as the payload that carries retCode and
								// Data.
								String json = CodecUtil.decode(new JSONObject(response).get("json").toString());
								Log.i("dsc", json);
								JSONObject object = new JSONObject(json);
								// Only "200" builds the list. On any other code, or on a caught
								// exception, the ListView gets no adapter and only a stack trace
								// is printed.
								if (object.getString("retCode").equals("200")) {
									JSONObject jsonObject = object.getJSONObject("Data");
									JSONArray array = jsonObject.getJSONArray("meetingHall");
									List<VideoMeetingHall> halls = new ArrayList<>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject hallObject = array.getJSONObject(i);
										// A single element that fails to map throws out of the
										// loop, so no halls are shown at all.
										VideoMeetingHall hall = JsonMapper.getMapper().readValue(hallObject.toString(), VideoMeetingHall.class);
										halls.add(hall);
									}
									listView.setAdapter(new MeetingHallAdapter(halls));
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

	/**
	 * Adapter over the list of halls exactly as it was passed in; the position doubles as the item
	 * id.
	 */
	public class MeetingHallAdapter extends BaseAdapter {
		private List<VideoMeetingHall> halls;

		public MeetingHallAdapter(List<VideoMeetingHall> halls) {
			this.halls = halls;
		}

		@Override
		public int getCount() {
			return halls.size();
		}

		@Override
		public Object getItem(int position) {
			return halls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final VideoMeetingHall hall = halls.get(position);
			// A row is inflated only when the ListView offers no recycled view. On reuse, the
			// holder stored in the tag avoids another findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MeetingHallActivity.this).inflate(R.layout.meeting_place_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(hall.getHallname());
			// The listener is replaced on every bind, so a recycled row always opens the hall it
			// now shows, not the one it held before.
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The meeting id is passed on with the hall, so VideoListActivity receives
					// both levels.
					bundle.putString("id",meetingId);
					bundle.putString("hallid",hall.getId());
					bundle.putString("hallName", hall.getHallname());
					Intent intent = new Intent(MeetingHallActivity.this, VideoListActivity.class);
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
	protected void onSetButtonClick() {
		super.onSetButtonClick();
		openActivity(SettingsActivity.class, null);
	}

	@Override
	public void onSearch(String str) {
		Map<String, String> params = new HashMap<>();
		params.put("name", searchBox.getQuery());
		// Unlike the top-level screens, this search adds meetingId and uses the second-level
		// endpoint, so the results are limited to this meeting.
		params.put("meetingId", meetingId);
		params.put("type", "1");
		JsonSerializer serializer = new JsonSerializer();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://203.0.113.10:8088/DoctorServer/search/secondLevel?jsonData=" + CodecUtil.encode(serializer.toJson(params)));
		openActivity(SearchResultVideoListActivity.class, bundle);
	}
}
