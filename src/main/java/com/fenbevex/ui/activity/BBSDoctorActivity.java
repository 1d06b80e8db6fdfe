/*
 * Shows the doctor forum screen with a search box. On create it fetches the main-page JSON and
 * only logs the decoded "json" field. Search and the error callback do nothing, and the set button
 * opens SettingsActivity.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.ui.widget.ContextSearchBox;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.RequestManager;

public class BBSDoctorActivity extends BaseActivity implements ContextSearchBox.OnSearchListener {

    private ContextSearchBox searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_doctor_activity);
        // Shows both the set button and the back button, using the white title bar with black text
        // from the base class.
        setupDefaultTitleBar("医生论坛", true, true);
        initViews();
        loadMainPage();
    }

    private void initViews() {
        // The search box reports its searches back to this activity's onSearch.
        searchBox = (ContextSearchBox) findViewById(R.id.bbsSearchBox);
        searchBox.setOnSearchListener(this);
    }

    private void loadMainPage() {
        String url = "http://203.0.113.10:8088/appserver/top/mainPage";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleMainPage(response);
            }

            public void handleMainPage(String json) {
                // A reply that is not valid JSON is ignored without logging.
                if (CommonUtils.isValidJson(json)) {
                    try {
                        JSONObject root = new JSONObject(json);
                        Log.i("dsc", CodecUtil.decode(root.get("json").toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance(this.getApplicationContext()).getRequestQueue().add(request);
    }

    @Override
    public void onSearch(String query) {

    }

    @Override
    public void onSetButtonClick() {
        // Runs the base hook, which does nothing, before opening the settings screen with no
        // extras.
        super.onSetButtonClick();
        openActivity(SettingsActivity.class, null);
    }
}
