/*
 * Shows a list of doctors fetched from the server and lets the user search it by name. onCreate
 * loads the full list, and each search reloads through loadDoctors with a URL carrying the name as
 * encoded JSON in jsonData. Each successful response replaces doctors and installs a new
 * DoctorListAdapter over it, while an invalid, failed or non-200 response leaves the current list
 * on screen. Tapping a row opens DoctorInfoActivity with that doctor's id.
 */
package com.fenbevex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.DoctorInfo;
import com.fenbevex.ui.widget.ContextSearchBox;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.JsonSerializer;
import unnamed.LoadingHelper;
import unnamed.RequestManager;
import unnamed.VideoDoctorUrls;
import unnamed.VolleyErrorListener;

/**
 * 名医列表
 *
 */
public class FamousDocListActivity extends BaseActivity {

    private ListView doctorListView;
    private ContextSearchBox searchBox;
    private LoadingHelper loadingHelper;
    /**
     * Replaced, not appended to, on every successful load; each adapter keeps a reference to the
     * list it was built with.
     */
    private List<DoctorInfo> doctors = new ArrayList<DoctorInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.famous_doclist_activity);
        setupDefaultTitleBar(getResources().getString(R.string.doctor_list), true, true);
        searchBox = findViewById(R.id.searchBox);
        loadingHelper = new LoadingHelper(this);
        doctorListView = findViewById(R.id.famous_doclist_listview);
        loadDoctors("http://203.0.113.10:8088/DoctorServer/doctor/doctorList");
        searchBox.setOnSearchListener(new ContextSearchBox.OnSearchListener() {

            @Override
            public void onSearch(String query) {
                // Only the name is sent, read from the search box rather than the query argument;
                // the JSON is encoded and passed as jsonData to the search URL.
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", searchBox.getQuery());
                loadDoctors(VideoDoctorUrls.searchDoctorUrl + "?jsonData="
                        + CodecUtil.encode(new JsonSerializer().toJson(map)));
            }

        });
    }

    private void loadDoctors(String url) {
        RequestQueue rq = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest sr = new StringRequest(url, new Response.Listener<String>() {

            public void onResponse(String response) {
                boolean validJson = CommonUtils.isValidJson(response);
                try {
                    if (validJson) {
                        JSONObject jsonObject = new JSONObject(response);
                        // The outer json field holds the encoded payload; it is decoded and parsed
                        // again before retCode and Data are read, using the same envelope that
                        // DoctorLectureRoomActivity reads.
                        String jsonStr = CodecUtil.decode(jsonObject.get("json").toString());
                        jsonObject = new JSONObject(jsonStr);
                        String retcode = jsonObject.getString("retCode");
                        if (retcode.equals("200")) {
                            jsonObject = jsonObject.getJSONObject("Data");
                            // 推荐名医
                            JSONArray doctorArray = jsonObject.getJSONArray("doctors");
                            doctors = new ArrayList<DoctorInfo>();
                            // A doctor entry that fails to map is logged and skipped. A missing
                            // Data or doctors key throws into the outer catch before doctors is
                            // replaced, so the old list stays.
                            for (int i = 0; i < doctorArray.length(); i++) {
                                JSONObject doc = doctorArray.getJSONObject(i);
                                try {
                                    DoctorInfo docInfo = JsonMapper.getMapper().readValue(doc.toString(),
                                            DoctorInfo.class);
                                    doctors.add(docInfo);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A fresh adapter is set on each load so that the list shows exactly
                            // the new results.
                            DoctorListAdapter doctorAdapter = new DoctorListAdapter(doctors);
                            doctorListView.setAdapter(doctorAdapter);
                            doctorAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new VolleyErrorListener(getApplicationContext()));
        rq.add(sr);
    }

    @Override
    protected void onSetButtonClick() {
        super.onSetButtonClick();
        openActivity(SettingsActivity.class, null);
    }

    public class DoctorListAdapter extends BaseAdapter {

        private List<DoctorInfo> doctors;

        public DoctorListAdapter(List<DoctorInfo> doctors) {
            this.doctors = doctors;
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public Object getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not follow a doctor across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DoctorInfo doctor = doctors.get(position);
            DoctorViewHolder holder;
            // Rows are recycled: a new row is inflated, and its child views are cached in a
            // DoctorViewHolder tag, only when convertView is null.
            if (convertView == null) {
                holder = new DoctorViewHolder();
                convertView = LayoutInflater.from(FamousDocListActivity.this).inflate(R.layout.famous_doclist_item, null);
                holder.layoutView = convertView.findViewById(R.id.doc_layout);
                holder.photoView = convertView.findViewById(R.id.doc_photo);
                holder.titleView = convertView.findViewById(R.id.doc_title);
                holder.nameView = convertView.findViewById(R.id.doc_name);
                holder.hospitalView = convertView.findViewById(R.id.doc_hospital);
                convertView.setTag(holder);
            } else {
                holder = (DoctorViewHolder) convertView.getTag();
            }
            // Picasso loads the photo scaled to 225 by 175 pixels into the cached image view.
            // Every bind sets all fields, so a recycled row never keeps the previous doctor's
            // text.
            Picasso.with(getApplicationContext())
                    .load(doctor.getImgurl()).resize(225, 175)
                    .into(holder.photoView);
            holder.nameView.setText(doctor.getName());
            holder.hospitalView.setText(doctor.getHospital());
            holder.titleView.setText(doctor.getJobTitle());
            // The click listener is set again on every bind, so a recycled row opens the doctor
            // now at this position and passes that doctor's id in the id extra.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", doctor.getId());
                    Intent intent = new Intent(FamousDocListActivity.this, DoctorInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        class DoctorViewHolder {
            private RelativeLayout layoutView;
            private ImageView photoView;
            private TextView titleView;
            private TextView nameView;
            private TextView hospitalView;
        }
    }

}
