/*
 * Builds the lecture-room home screen from a single server response: a paged, auto-scrolling
 * carousel of recommended doctors with index dots, five fixed specialty sections of lecture
 * videos, and a grid of operation videos. onCreate binds the views in initViews and then calls
 * loadMainPage, whose response handler decodes the payload and fills every grid.
 * showDoctorsAndCategories, setupPageListener and startAutoScroll run only inside that handler,
 * after the doctor list is known. The carousel state (indexDots, autoScrollHandler,
 * autoScrollTask) is shared by the page listener, the scroll runnable and onDestroy, which cancels
 * the runnable. Search and the various more links hand off to other activities through Bundle
 * extras.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.DoctorInfo;
import com.fenbevex.model.VideoList;
import com.fenbevex.ui.activity.recordvideo.VideoListActivity;
import com.fenbevex.ui.widget.ContextSearchBox;
import com.fenbevex.ui.widget.ScrollableGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.DoctorAdapter;
import unnamed.JsonMapper;
import unnamed.JsonSerializer;
import unnamed.LoadingHelper;
import unnamed.RequestManager;
import unnamed.VideoListAdapter;
import unnamed.VolleyErrorListener;

/**
 * 名医讲堂
 */
public class DoctorLectureRoomActivity extends BaseActivity implements View.OnClickListener, ContextSearchBox.OnSearchListener {

    private LoadingHelper loadingHelper;
    private ContextSearchBox searchBox;

    // viewpager
    private ViewPager viewPager;
    // 轮播图索引点部分
    private LinearLayout indexDotsLayout;
    // 轮播图索引点
    private ImageView[] indexDots;

    // 每页名医数量
    private static final int doctorsPerPage = 3;
    // 自动滚动间隔时间
    private static final int autoScrollDelayMs = 2500;
    // 自动滚动runnable和handler
    private Runnable autoScrollTask;
    /**
     * Created on the main thread inside showDoctorsAndCategories, so it stays null until the first
     * successful load; onDestroy checks for that before removing the task.
     */
    private Handler autoScrollHandler;

    // 名医表演部分的gridView
    private ScrollableGridView operationGridView;

    // 名医分类讲座部分gridView
    private ScrollableGridView class1GridView;
    private ScrollableGridView class2GridView;
    private ScrollableGridView class3GridView;
    private ScrollableGridView class4GridView;
    private ScrollableGridView class5GridView;

    /**
     * Backing lists for the five section adapters, rebuilt on every successful response; the loop
     * in loadMainPage fills class1Videos from class1, class2Videos from class2, and so on.
     */
    private List<VideoList> class1Videos;
    private List<VideoList> class2Videos;
    private List<VideoList> class3Videos;
    private List<VideoList> class4Videos;
    private List<VideoList> class5Videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_lectureroom_activity);
        setupDefaultTitleBar(getResources().getString(R.string.doctor_lectureroom), true, true);
        loadingHelper = new LoadingHelper(this);
        // initViews must run first, because the response handler started by loadMainPage writes
        // into the grid views, pager and dot layout that it looks up.
        initViews();
        loadMainPage();
    }

    private void initViews() {
        searchBox = findViewById(R.id.searchBox);
        searchBox.setOnSearchListener(this);
        viewPager = findViewById(R.id.viewpager);
        indexDotsLayout = findViewById(R.id.indexDotsLayout);
        operationGridView = findViewById(R.id.gridViewOperationDemon);

        findViewById(R.id.famousDocListMore).setOnClickListener(this);
        findViewById(R.id.demoMoreTxtView).setOnClickListener(this);

        // Each section uses the same inner ids lectureClassGridView, title and moreView, so
        // looking them up through the outer container picks that section's copy.
        class1GridView = findViewById(R.id.class01GridView).findViewById(R.id.lectureClassGridView);
        class2GridView = findViewById(R.id.class02GridView).findViewById(R.id.lectureClassGridView);
        class3GridView = findViewById(R.id.class03GridView).findViewById(R.id.lectureClassGridView);
        class4GridView = findViewById(R.id.class04GridView).findViewById(R.id.lectureClassGridView);
        class5GridView = findViewById(R.id.class05GridView).findViewById(R.id.lectureClassGridView);
        TextView class1TitleView = findViewById(R.id.class01GridView).findViewById(R.id.title);
        class1TitleView.setText("妇科肿瘤");
        TextView class2TitleView = findViewById(R.id.class02GridView).findViewById(R.id.title);
        class2TitleView.setText("普通妇科");
        TextView class3TitleView = findViewById(R.id.class03GridView).findViewById(R.id.title);
        class3TitleView.setText("妇科内分泌及生殖");
        TextView class4TitleView = findViewById(R.id.class04GridView).findViewById(R.id.title);
        class4TitleView.setText("产科");
        TextView class5TitleView = findViewById(R.id.class05GridView).findViewById(R.id.title);
        class5TitleView.setText("计划生育科");

        // Each more link passes the section number 1 to 5 as type, matching the classN array its
        // grid was filled from, plus the same title shown on the section header.
        findViewById(R.id.class01GridView).findViewById(R.id.moreView).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // 打开专科专家讲堂
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("title", "妇科肿瘤");
                openActivity(SpecialistLectureActivity.class, bundle);
            }
        });
        findViewById(R.id.class02GridView).findViewById(R.id.moreView).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // 打开专科专家讲堂
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("title", "普通妇科");
                openActivity(SpecialistLectureActivity.class, bundle);
            }
        });
        findViewById(R.id.class03GridView).findViewById(R.id.moreView).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // 打开专科专家讲堂
                Bundle bundle = new Bundle();
                bundle.putString("type", "3");
                bundle.putString("title", "妇科内分泌及生殖");
                openActivity(SpecialistLectureActivity.class, bundle);
            }
        });
        findViewById(R.id.class04GridView).findViewById(R.id.moreView).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // 打开专科专家讲堂
                Bundle bundle = new Bundle();
                bundle.putString("type", "4");
                bundle.putString("title", "产科");
                openActivity(SpecialistLectureActivity.class, bundle);
            }
        });
        findViewById(R.id.class05GridView).findViewById(R.id.moreView).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // 打开专科专家讲堂
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("title", "计划生育科");
                openActivity(SpecialistLectureActivity.class, bundle);
            }
        });
    }


    /**
     * Fetches the home-page data once and fills every section; nothing is shown until the response
     * arrives, and an invalid or non-200 response leaves all grids empty with no message.
     */
    private void loadMainPage() {
        String url = "http://203.0.113.10:8088/DoctorServer/doctor/mainPage";
        RequestQueue rq = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest sr = new StringRequest(url, new Response.Listener<String>() {

            public void onResponse(String response) {
                if (CommonUtils.isValidJson(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The envelope carries the real payload as an encoded string in its json
                        // field; it is decoded and parsed again, and retCode and Data are read
                        // from that inner object.
                        String jsonStr = CodecUtil.decode(jsonObject.get("json").toString());
                        jsonObject = new JSONObject(jsonStr);
                        Log.d("DoctorLectureRoom", jsonStr);
                        String retcode = jsonObject.getString("retCode");
                        if (retcode.equals("200")) {
                            jsonObject = jsonObject.getJSONObject("Data");
                            // 推荐名医
                            JSONArray doctorArray = jsonObject.getJSONArray("doctors");
                            List<DoctorInfo> doctorList = new ArrayList<DoctorInfo>();
                            // A doctor entry that fails to map is logged and skipped, so the
                            // carousel shows only the entries that parsed; for example, 7 entries
                            // with one bad gives 6 doctors on 2 pages.
                            for (int i = 0; i < doctorArray.length(); i++) {
                                JSONObject doc = doctorArray.getJSONObject(i);
                                try {
                                    DoctorInfo docInfo = JsonMapper.getMapper().readValue(doc.toString(),
                                            DoctorInfo.class);
                                    doctorList.add(docInfo);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The carousel is built before the category arrays are read, so if a
                            // later key such as class3 or Operation is missing, getJSONArray
                            // throws into the outer catch and the carousel is still shown while
                            // the remaining grids get no adapter.
                            showDoctorsAndCategories(doctorList);

                            // 专科专家讲堂
                            class1Videos = new ArrayList<VideoList>();
                            class2Videos = new ArrayList<VideoList>();
                            class3Videos = new ArrayList<VideoList>();
                            class4Videos = new ArrayList<VideoList>();
                            class5Videos = new ArrayList<VideoList>();
                            JSONArray class1Array = jsonObject.getJSONArray("class1");
                            JSONArray class2Array = jsonObject.getJSONArray("class2");
                            JSONArray class3Array = jsonObject.getJSONArray("class3");
                            JSONArray class4Array = jsonObject.getJSONArray("class4");
                            JSONArray class5Array = jsonObject.getJSONArray("class5");
                            JSONArray[] classArrays = {class1Array, class2Array, class3Array, class4Array, class5Array};
                            // Arrays.asList wraps the field lists themselves, so adding through
                            // classVideos.get(c) fills class1Videos to class5Videos directly.
                            List<List<VideoList>> classVideos = Arrays.asList(class1Videos, class2Videos, class3Videos, class4Videos, class5Videos);
                            for (int c = 0; c < classArrays.length; c++) {
                                for (int i = 0; i < classArrays[c].length(); i++) {
                                    // Any failure on one lecture entry, including a null element,
                                    // drops just that entry silently and the loop goes on.
                                    try {
                                        classVideos.get(c).add(JsonMapper.getMapper().readValue(classArrays[c].getJSONObject(i).toString(),
                                                VideoList.class));
                                    } catch (Exception e) {// 捕获讲座中的空对象
                                    }
                                }
                            }
                            class1GridView.setAdapter(new VideoListAdapter(DoctorLectureRoomActivity.this, class1Videos));
                            class2GridView.setAdapter(new VideoListAdapter(DoctorLectureRoomActivity.this, class2Videos));
                            class3GridView.setAdapter(new VideoListAdapter(DoctorLectureRoomActivity.this, class3Videos));
                            class4GridView.setAdapter(new VideoListAdapter(DoctorLectureRoomActivity.this, class4Videos));
                            class5GridView.setAdapter(new VideoListAdapter(DoctorLectureRoomActivity.this, class5Videos));

                            // 名医表演
                            JSONArray operationArray = jsonObject.getJSONArray("Operation");
                            List<VideoList> operationVideos = new ArrayList<VideoList>();
                            // Unlike the loops above, a failing Operation entry is not caught
                            // here: it ends the loop in the outer catch and the operation grid
                            // receives no adapter.
                            for (int i = 0; i < operationArray.length(); i++) {
                                JSONObject video = operationArray.getJSONObject(i);
                                VideoList videoInfo = JsonMapper.getMapper().readValue(video.toString(), VideoList.class);
                                operationVideos.add(videoInfo);
                            }
                            operationGridView.setAdapter(new VideoListAdapter(DoctorLectureRoomActivity.this, operationVideos));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }, new VolleyErrorListener(getApplicationContext()));
        rq.add(sr);
    }

    // 显示推荐名医轮播
    private void showDoctorsAndCategories(List<DoctorInfo> doctorList) {
        // Splits the doctors into pages of doctorsPerPage, adds one index dot per page, attaches
        // the page listener and the pager adapter, then starts auto-scroll.
        int doctorCount = doctorList.size();
        // 每页doctorsPerPage个名医
        int pageCount = (doctorCount + doctorsPerPage - 1) / doctorsPerPage;
        // pageCount is a ceiling division: 7 doctors give (7 + 2) / 3 = 3 pages, 6 give 2, and 0
        // give 0, in which case no dots, pages or grids are created.
        System.out.println(pageCount);

        // The array is sized to pageCount before the listener is attached, since onPageSelected
        // indexes it by page position.
        indexDots = new ImageView[pageCount];
        // 添加索引点
        for (int i = 0; i < pageCount; i++) {
            indexDots[i] = new ImageView(this);
            // The first dot starts blue because the pager opens on page 0; onPageSelected
            // recolours the dots after that.
            if (i == 0) {
                indexDots[i].setImageResource(R.drawable.index_blue_dot);
            } else {
                indexDots[i].setImageResource(R.drawable.index_gray_dot);
            }
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置索引点的margin
            dotParams.setMargins(5, 10, 5, 10);
            // Each dot is inserted at index i of indexDotsLayout; the values given to setMargins
            // are in pixels.
            indexDotsLayout.addView(indexDots[i], i, dotParams);
        }

        // 设置自动滚动
        autoScrollHandler = new Handler();
        // 轮播图滚动的时候，要改变相应索引点
        setupPageListener(pageCount);
        // Page i takes doctors starting at index i * doctorsPerPage and stops after doctorsPerPage
        // of them or at the end of the list; with 7 doctors, page 2 holds only index 6.
        List<ArrayList<DoctorInfo>> doctorPages = new ArrayList<ArrayList<DoctorInfo>>();
        for (int i = 0; i < pageCount; i++) {
            int j = 0;
            ArrayList<DoctorInfo> pageDoctors = new ArrayList<DoctorInfo>();
            for (int k = i * doctorsPerPage; k < doctorCount; k++) {
                pageDoctors.add(doctorList.get(k));
                j++;
                if (j == doctorsPerPage)
                    break;
            }
            doctorPages.add(pageDoctors);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<View>();
        View[] pageViews = new View[pageCount];
        GridView[] gridViews = new GridView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // Each page is a freshly inflated grid with its own DoctorAdapter over that page's
            // doctors; views keeps them in page order for the pager adapter.
            pageViews[i] = inflater.inflate(R.layout.docgridview_layout, null);
            gridViews[i] = pageViews[i].findViewById(R.id.gridView);
            gridViews[i].setAdapter(new DoctorAdapter(this, doctorPages.get(i)));
            views.add(pageViews[i]);
        }
        viewPager.setAdapter(new ViewPagerAdapter(views));
        // Auto-scroll starts only after the adapter is set, because the runnable reads the
        // adapter's count on every tick.
        startAutoScroll();
    }

    /**
     * The runnable moves one page forward every autoScrollDelayMs and wraps to page 0 after the
     * last, so with 3 pages it shows 0, 1, 2, 0 and so on. It reposts itself each time and keeps
     * running until onDestroy removes it.
     */
    private void startAutoScroll() {
        autoScrollTask = new Runnable() {

            public void run() {
                int nextPage = viewPager.getCurrentItem() + 1;
                // nextPage equal to the count means the last page is showing, so the carousel goes
                // back to the first.
                if (nextPage >= viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(nextPage);
                }
                autoScrollHandler.postDelayed(autoScrollTask, autoScrollDelayMs);
            }
        };
        autoScrollHandler.postDelayed(autoScrollTask, autoScrollDelayMs);
    }

    /**
     * Keeps the index dots in step with the current page and makes manual swiping loop around at
     * both ends.
     */
    private void setupPageListener(final int pageCount) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set to true when a scroll reaches SETTLING, meaning the pager is moving to a page,
            // and reset to false when a new drag begins.
            boolean manualTrigger = false;

            @Override
            public void onPageSelected(int position) {
                // 设置指定页面索引点
                for (int i = 0; i < pageCount; i++) {
                    if (i == position) {
                        indexDots[position].setImageResource(R.drawable.index_blue_dot);
                    } else {
                        indexDots[i].setImageResource(R.drawable.index_gray_dot);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Reaching IDLE straight after a drag with no settling, such as a swipe that
                    // cannot move past an edge, wraps around: stuck on the last page jumps to page
                    // 0, and stuck on page 0 jumps to the last. A drag or auto-scroll that does
                    // change page passes through SETTLING, so it does not wrap.
                    case ViewPager.SCROLL_STATE_IDLE:
                        // 循环滚动
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !manualTrigger) {
                            viewPager.setCurrentItem(0);
                        } else if (viewPager.getCurrentItem() == 0 && !manualTrigger) {
                            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                        }
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        manualTrigger = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        manualTrigger = true;
                        break;
                }
            }
        });
    }

    /**
     * Handles the two section more links registered in initViews; clicks from any other id are
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.famousDocListMore:
                openActivity(FamousDocListActivity.class, null);
                break;
            case R.id.demoMoreTxtView:
                openActivity(DemoSurgeryActivity.class, null);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler exists only after a successful load; removing the task stops the
        // self-reposting runnable from touching the pager after the activity is gone.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    protected void onSetButtonClick() {
        super.onSetButtonClick();
        openActivity(SettingsActivity.class, null);
    }

    @Override
    public void onSearch(String query) {
        // The name is read from the search box, not from the query argument. With type 0, the map
        // is serialized to JSON, encoded and appended as the jsonData parameter, and
        // VideoListActivity receives the finished URL to load.
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", searchBox.getQuery());
        map.put("type", "0");
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://203.0.113.10:8088/DoctorServer/search/firstLevel" + "?jsonData="
                + CodecUtil.encode(new JsonSerializer().toJson(map)));
        openActivity(VideoListActivity.class, bundle);
    }
}
