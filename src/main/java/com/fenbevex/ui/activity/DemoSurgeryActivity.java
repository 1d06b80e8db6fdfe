/*
 * Shows demo surgery videos in a grid and reloads the grid from a search query. onCreate registers
 * this activity as the search box's listener and fetches the full list. onSearch builds a search
 * URL and calls the same loadVideos, so both paths share one parsing routine. loadVideos empties
 * the shared videos list and queues a Volley request. On a valid response it decodes the "json"
 * envelope, checks that retCode is "200", maps each entry of Data.videos to a VideoList and binds
 * a new VideoListAdapter. The title bar's set button opens SettingsActivity.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.VideoList;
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
import unnamed.VideoListAdapter;
import unnamed.VolleyErrorListener;

/**
 * 手术演示界面
 * 
 */
public class DemoSurgeryActivity extends BaseActivity implements ContextSearchBox.OnSearchListener {

    private GridView videoGrid;
    private ContextSearchBox searchBox;
    /**
     * One list object shared by every load: it is cleared when a request is queued and filled when
     * the response arrives.
     */
    List<VideoList> videos = new ArrayList<VideoList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.demosurgery_activity);
        setupDefaultTitleBar("手术演示", true, true);

        searchBox = (ContextSearchBox) findViewById(R.id.searchBox);
        searchBox.setOnSearchListener(this);
        videoGrid = (GridView) findViewById(R.id.demoSurgeryListView);

        String url = "http://203.0.113.10:8088/COGADoctorServer/video/workVideoList";
        loadVideos(url);
    }

    private void loadVideos(final String url) {
        // Cleared before the request is queued. The response then appends into this same list
        // object.
        videos.clear();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A response that is not valid JSON is ignored, and no new adapter is bound.
                if (CommonUtils.isValidJson(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The response's "json" field holds an encoded string. CodecUtil.decode
                        // turns it into the real body, which carries retCode and Data.
                        String jsonField = jsonObject.get("json").toString();
                        String decodedJson = CodecUtil.decode(jsonField);
                        Log.i("dsc", decodedJson);
                        JSONObject jsonBody = new JSONObject(decodedJson);
                        String retCode = jsonBody.getString("retCode");
                        // Any other retCode leaves the grid without a new adapter.
                        if (retCode.equals("200")) {
                            JSONObject data = jsonBody.getJSONObject("Data");
                            JSONArray videoArray = data.getJSONArray("videos");

                            // Each element is turned back into text and mapped by Jackson. If one
                            // element fails, the loop stops and no adapter is bound, so the
                            // elements already added are not shown.
                            for (int i = 0; i < videoArray.length(); i++) {
                                JSONObject videoJson = videoArray.getJSONObject(i);
                                VideoList video = JsonMapper.getMapper().readValue(videoJson.toString(), VideoList.class);
                                videos.add(video);
                            }
                            // A new adapter is built on every load, wrapping the shared list.
                            VideoListAdapter videoAdapter = new VideoListAdapter(DemoSurgeryActivity.this, videos);
                            videoGrid.setAdapter(videoAdapter);

                            videoAdapter.notifyDataSetChanged();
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
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onSetButtonClick() {
        super.onSetButtonClick();
        // Opens settings with no extras.
        openActivity(SettingsActivity.class, null);
    }

    @Override
    public void onSearch(String query) {
        Map<String, String> searchMap = new HashMap<String, String>();
        // The name is read from the search box itself, not from the query argument. A fixed type
        // value of "3" is sent with it.
        searchMap.put("name", searchBox.getQuery());
        searchMap.put("type", "3");
        StringBuffer url = new StringBuffer("http://203.0.113.10:8088/COGADoctorServer/search/secondLevel?jsonData=");
        // The map is serialized to a JSON object with name and type keys. It is then encoded with
        // CodecUtil and appended as the jsonData query parameter, and the result goes through the
        // same loadVideos path as the full list.
        url.append(CodecUtil.encode(new JsonSerializer().toJson(searchMap)));
        loadVideos(url.toString());
    }
}
