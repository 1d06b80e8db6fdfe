/*
 * Builds the home screen: a pull-to-refresh container holding a banner slideshow fetched from the
 * server and a six-cell grid whose cells open other activities, some only after LoginGuard reports
 * a login. onCreateView wires the title bar, grid, settings button and refresh gesture, then
 * starts the first banner load. Every load goes through loadBanners, which queues a request
 * answered by one shared BannerResponseListener. That listener holds the fragment only weakly,
 * stops the refresh spinner on success or error, and on success maps the response's "tops" list
 * into BannerItem objects for the slideshow.
 */
package com.fenbevex.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.BannerItem;
import com.fenbevex.ui.activity.AssociationActivity;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;
import com.fenbevex.ui.activity.DoctorLectureRoomActivity;
import com.fenbevex.ui.activity.IndustryInfoActivity;
import com.fenbevex.ui.activity.NewsHomeActivity;
import com.fenbevex.ui.activity.ResearchCooperationActivity;
import com.fenbevex.ui.activity.SettingsActivity;
import com.fenbevex.ui.activity.recordvideo.MeetingPlaceActivity;
import com.example.slideshowdemo.customview.SlideShowView;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.LoginGuard;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

/**
 * 应用首页
 */
@SuppressLint("ValidFragment")
public class MainFragment extends BaseFragment{

    // 菜单选項
    private String[] itemTexts = null;
    /**
     * Also serves as the click key: ItemClickListener switches on the drawable id at the clicked
     * position, so itemImages and itemTexts must stay in the same order and the same length.
     */
    private int[] itemImages = null;

    private GridView gridView;
    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, Object>> items;

    private SlideShowView slideShowView;
    private PullToRefreshView refreshView;

    /**
     * With this constructor hostActivity stays null until onCreateView fills it from
     * getActivity().
     */
    public MainFragment(){

    }

    public MainFragment(BaseFragmentActivity hostActivity){
        super(hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Covers the no-argument constructor path, so later calls on hostActivity have a host to
        // use.
        if (hostActivity == null) {
            hostActivity = (BaseFragmentActivity) getActivity();
        }
        hostActivity.setupDefaultTitleBar(getResources().getString(R.string.main_title), true, false);
        View layout = inflater.inflate(R.layout.fragment_main, container, false);
        // The inflated root itself is the PullToRefreshView; the cast fails if the root of
        // fragment_main becomes another view type.
        refreshView = (PullToRefreshView) layout;
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull queues a fresh request; the spinner stops only when
                // BannerResponseListener receives a success or an error.
                loadBanners();
            }
        });
        slideShowView = (SlideShowView) layout.findViewById(R.id.slideshowView);
        // Cell order is fixed here: index 0 is live, 1 news, 2 info, 3 research, 4 bbs, 5 class,
        // matched one-to-one with itemTexts below.
        itemImages = new int[] { R.drawable.home_item1_live,
                R.drawable.home_item2_news, R.drawable.home_item3_info,
                R.drawable.home_item4_research, R.drawable.home_item5_bbs,
                R.drawable.home_item6_class};
        itemTexts = new String[] { getActivity().getString(R.string.home_item1_live), getString(R.string.home_item2_news),
                getString(R.string.home_item3_info), getString(R.string.home_item4_research),
                getString(R.string.home_item5_bbs), getString(R.string.home_item6_class)};
        gridView = (GridView) layout.findViewById(R.id.gv_items);
        // 为grid view中每个item准备一个Map，存放图片和文字

        items = new ArrayList<HashMap<String, Object>>();

        // Bounded by itemTexts, so an itemImages array shorter than itemTexts would throw
        // ArrayIndexOutOfBoundsException; both hold six entries.
        for (int i = 0; i < itemTexts.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("itemImage", itemImages[i]);
            item.put("itemText", itemTexts[i]);
            items.add(item);
        }

        // The from and to arrays pair up by index: key "itemImage" fills R.id.itemImage and
        // "itemText" fills R.id.itemText in each home_gv_item cell.
        adapter = new SimpleAdapter(getActivity(), items,
                R.layout.home_gv_item, new String[] { "itemImage", "itemText" },
                new int[] { R.id.itemImage, R.id.itemText });
        // 将所有资料系结于grid view中
        Log.d("MainFragment",gridView + " " + adapter);
        gridView.setAdapter(adapter);
        // 为gridview中选择元素时，选择元素为透明
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 为grid view元素添加监听器，当User点击任一个元素时会发生反应
        gridView.setOnItemClickListener(new ItemClickListener());

        // The settings screen opens only from LoginGuard's onLoggedIn callback, never directly
        // from the click.
        layout.findViewById(R.id.white_set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginGuard(new LoginGuard.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        hostActivity.openActivity(SettingsActivity.class, null);
                    }
                }, hostActivity);
            }
        });

        // First load on creation, without waiting for a pull gesture.
        loadBanners();
        return layout;
    }

    private void loadBanners(){
        // The same listener object receives both the success and the error callback.
        StringRequest request = new StringRequest("http://203.0.113.10:8088/COGADoctorServer/system/tops", responseListener, responseListener);
        RequestManager.getInstance(hostActivity.getApplicationContext()).getRequestQueue().add(request);
        // The placeholder image is set every time a request is queued, which is always before its
        // response arrives.
        slideShowView.setDefaultImg(R.drawable.banner_empty_bg);
    }

    // itemClick的listener，其中OnItemClickListener 
    // 为AdapterView(ListView, GridView)中onItemClick的listener，写在AdapterView其中
    class ItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, // The AdapterView where
                                                        // the click happened
                View view, // the view within the AdapterView that was clicked
                int position, // the position of the view in the adapter
                long id // the row id of the item that was clicked
                ) {

            // Dispatches on the drawable id, not the position; for example, position 1 holds
            // home_item2_news, which opens MeetingPlaceActivity after login.
            switch (itemImages[position]) {
                // Opens AssociationActivity with no login check, as do the info and research
                // cells.
                case R.drawable.home_item1_live:
                    hostActivity.openActivity(AssociationActivity.class, null);
                    break;
                // This cell and the bbs and class cells open their screens only through
                // LoginGuard's onLoggedIn callback.
                case R.drawable.home_item2_news:
                    new LoginGuard(new LoginGuard.LoginCallback(){
                        @Override
                        public void onLoggedIn() {
                            hostActivity.openActivity(MeetingPlaceActivity.class, null);
                        }
                    }, hostActivity);
                    break;
                case R.drawable.home_item3_info:
                    hostActivity.openActivity(NewsHomeActivity.class, null);
                    break;
                case R.drawable.home_item4_research:
                    hostActivity.openActivity(IndustryInfoActivity.class, null);
                    break;
                case R.drawable.home_item5_bbs:
                    new LoginGuard(new LoginGuard.LoginCallback(){
                        @Override
                        public void onLoggedIn() {
                            hostActivity.openActivity(ResearchCooperationActivity.class, null);
                        }
                    }, hostActivity);
                    break;
                case R.drawable.home_item6_class:
                    new LoginGuard(new LoginGuard.LoginCallback(){
                        @Override
                        public void onLoggedIn() {
                            hostActivity.openActivity(DoctorLectureRoomActivity.class, null);
                        }
                    }, hostActivity);
                    break;
            }
        }
    }

    /**
     * Created with the fragment, so it exists before onCreateView calls loadBanners; every load
     * reuses this one instance.
     */
    BannerResponseListener responseListener = new BannerResponseListener(this);

    /**
     * A static nested class with a WeakReference, so a request still waiting in the queue holds no
     * strong reference to the fragment.
     */
    static class BannerResponseListener implements Response.ErrorListener, Response.Listener{

        private final WeakReference<MainFragment> fragmentRef;

        public BannerResponseListener(MainFragment fragment) {
            fragmentRef = new WeakReference<MainFragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The fragment may already be collected when the error arrives; only the log line runs
            // then.
            if(fragmentRef.get() != null){
                fragmentRef.get().refreshView.setRefreshing(false);
            }
            Log.d("MainFragment", "Top Banner error response:" + error.getMessage());
        }

        @Override
        public void onResponse(Object o) {
            // StringRequest delivers a String, so the cast matches what this listener receives
            // through the raw Listener type.
            parseBanners((String)o);
        }

        public void parseBanners(String res){
            // When the fragment is gone, the whole response is dropped, including the spinner
            // reset and parsing.
            if(fragmentRef.get() != null){
                fragmentRef.get().refreshView.setRefreshing(false);

                try {
                    // If dealResponse throws, res keeps the raw response text and parsing still
                    // goes ahead with it.
                    res = ResponseDealer.dealResponse(fragmentRef.get().hostActivity.getApplicationContext(), res);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("TopBannerResponse", res);

                ObjectMapper mapper = JsonMapper.getMapper();
                try {
                    // Reads the "tops" field and maps it to a List of BannerItem; any parse or
                    // mapping exception is only printed, and setImgs is then never called.
                    List<BannerItem> bannerItems = mapper.readValue(CommonUtils.getJsonField(res, "tops"), TypeFactory.collectionType(List.class, BannerItem.class));
                    Log.i("result", "Banner num:" + bannerItems.size());
                    System.out.println(bannerItems.size());
                    fragmentRef.get().slideShowView.setImgs(bannerItems);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
