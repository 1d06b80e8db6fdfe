/*
 * Shows a grid of videos fetched from the server. initViews builds a request whose group comes
 * from the intent's "type" (default "1") and sets the title bar from "title". onSearch builds a
 * second-level search from the search box text. Both go through loadVideosFromUrl, which unwraps
 * the encoded "json" field, checks that retCode is "200" and maps each entry of Data.videos to a
 * VideoList. It then replaces videoList and gives the grid a new adapter, so each load replaces
 * the grid's contents.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.android.volley.RequestQueue;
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

public class SpecialistLectureActivity extends BaseActivity implements
        ContextSearchBox.OnSearchListener {

    private ContextSearchBox searchBox;

    private GridView videoGrid;

    /**
     * Title from the intent extras, shown in the title bar.
     */
    String title;

    /**
     * Replaced wholesale by each successful response.
     */
    List<VideoList>  videoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videogrid_layout);

        searchBox = (ContextSearchBox) findViewById(R.id.searchBox);
        searchBox.setOnSearchListener(this);

        videoGrid = (GridView) findViewById(R.id.listView_video);

        initViews();
    }

    private void initViews() {
        Bundle bundle = getIntent().getExtras();

        // "1" applies only when there are no extras; if extras exist without "type", getString
        // returns null and null is sent as the group.
        String type = "1";
        if (bundle != null) {
            type = bundle.getString("type");
            title = bundle.getString("title");

            // The title bar is set up only when extras are present.
            setupDefaultTitleBar(title, false, true);

        }


        Map<String, String> param = new HashMap<String, String>();
        param.put("group", type);
        JsonSerializer serializer = new JsonSerializer();
        // Parameters are serialized to JSON, encoded with CodecUtil.encode and sent as the
        // jsonData query parameter.
        String json = serializer.serialize(param);
        String url = "http://203.0.113.10:8088/DoctorServer/video/classVideoList?jsonData=" + CodecUtil.encode(json);
        loadVideosFromUrl(url);
    }

    private void loadVideosFromUrl(String url) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseVideos(response);
            }

            public void parseVideos(String response) {
                // Replies that fail CommonUtils.isValidJson are dropped without feedback.
                if (CommonUtils.isValidJson(response)) {
                    try {
                        // The payload is wrapped and encoded in the "json" field
                        response = CodecUtil.decode(new JSONObject(response).get("json").toString());
                        Log.i("dsc", response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing retCode throws JSONException, which is caught below; any code
                        // other than "200" leaves the grid unchanged.
                        if (jsonObject.getString("retCode").equals("200")) {
                            JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("videos");
                            videoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each element is serialized back to text and bound with Jackson,
                                // so org.json navigates and Jackson maps.
                                VideoList video = JsonMapper.getMapper().readValue(object.toString(), VideoList.class);
                                videoList.add(video);
                            }

                            // A new adapter is set on every load instead of updating the existing
                            // one.
                            videoGrid.setAdapter(new VideoListAdapter(SpecialistLectureActivity.this, videoList));
                        }
                    } catch (JSONException e) {
                        // If a failure occurs mid-loop, videoList keeps the entries added so far,
                        // but the grid is not updated.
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

        RequestQueue requestQueue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }

    @Override
    public void onSearch(String query) {
        Map<String, String> param = new HashMap<String, String>();
        // The name comes from searchBox.getQuery(), and type is fixed to "2".
        param.put("name", searchBox.getQuery());
        param.put("type", "2");
        JsonSerializer serializer = new JsonSerializer();
        String json = serializer.serialize(param);
        String url = "http://203.0.113.10:8088/DoctorServer/search/secondLevel?jsonData=" + CodecUtil.encode(json);
        loadVideosFromUrl(url);
    }

}
