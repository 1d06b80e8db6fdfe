/*
 * Landing screen for video. On creation it requests a top-video list, decodes the reply through
 * CodecUtil and maps each entry to a LiveARecordViewPage. The entries become an auto-advancing
 * ViewPager banner with one indicator dot per page, and tapping a banner image opens
 * VideoPlayActivity with that entry's url, description and title. The recorded button leads to
 * MeetingPlaceActivity, and a search builds a first-level search URL for
 * SearchResultVideoListActivity. The handler, dots and slideRunnable are shared by showVideos, the
 * page listener, the timer and onDestroy, and they are set only once a successful reply arrives.
 */
package com.fenbevex.ui.activity.recordvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.LiveARecordViewPage;
import com.fenbevex.ui.activity.BaseActivity;
import com.fenbevex.ui.activity.SettingsActivity;
import com.fenbevex.ui.activity.ViewPagerAdapter;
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
import unnamed.LoadingHelper;
import unnamed.RequestManager;
import unnamed.VolleyErrorListener;

public class LiveAndrecordedActivity extends BaseActivity implements View.OnClickListener,
		ContextSearchBox.OnSearchListener {
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private TextView liveTextView;
	private TextView recordedTextView;
	/**
	 * Indicator dots, in the same order as the banner pages. The field stays null until showVideos
	 * runs, and the page listener reads it to recolour the dots.
	 */
	private ImageView[] dots;
	/**
	 * Created in showVideos, so it stays null if no reply ever succeeds. onDestroy checks for null
	 * before removing callbacks.
	 */
	private Handler handler;
	private ContextSearchBox searchBox;
	/**
	 * Milliseconds between automatic page advances. It is used both for the first post and for
	 * every repost.
	 */
	private static final int slideDelay = 2500;
	private Runnable slideRunnable;
	private LoadingHelper imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_and_recorded_activity);
		setupDefaultTitleBar(getResources()
				.getString(R.string.live_recorded_title), true, true);
		imageLoader = new LoadingHelper(this);
		viewPager = (ViewPager)findViewById(R.id.liverecordedViewpager) ;
		dotLayout = (LinearLayout)findViewById(R.id.dotLayout) ;
		liveTextView = (TextView)findViewById(R.id.liveImgView) ;
		recordedTextView = (TextView)findViewById(R.id.recordedImgView) ;
		searchBox = (ContextSearchBox)findViewById(R.id.searchBoxFirst) ;
		searchBox.setOnSearchListener(this) ;
		liveTextView.setOnClickListener(this);
		recordedTextView.setOnClickListener(this);
		// The request is asynchronous, so the banner, dots and auto-scroll are all built later
		// from its listener, not here.
		loadVideoTop();
	}

	private void loadVideoTop() {
		String url = "http://203.0.113.10:8088/DoctorServer/video/videoTop";
		RequestQueue queue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (CommonUtils.isValidJson(response)) {
							try {
								// The reply is an envelope: the outer object's "json" field goes
								// through CodecUtil.decode, and the result is parsed again as the
								// real payload.
								JSONObject jObject = new JSONObject(response);
								String decoderData = jObject.get("json")
										.toString();
								String json = CodecUtil.decode(decoderData);
								Log.i("dsc", json);

								JSONObject jsObject = new JSONObject(json);
								String retCode = jsObject.getString("retCode");
								// Only retCode "200" fills the banner. Any other code, or any
								// parse or mapping failure caught below, leaves the screen with no
								// pages or dots; the exception is only printed.
								if (retCode.equals("200")) {//返回正确
									JSONObject data = jsObject.getJSONObject("Data");
									JSONArray array = data.getJSONArray("videoTop");
									List<LiveARecordViewPage> pages = new ArrayList<>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										// Each array element is re-serialised and mapped by the
										// shared Jackson mapper. One bad element throws out of the
										// loop and drops the whole list.
										LiveARecordViewPage viewPage = JsonMapper.getMapper().readValue(object.toString(), LiveARecordViewPage.class);
										pages.add(viewPage);
									}
									showVideos(pages);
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
	 * Builds the dots and the pages in the order of pages, so dot i always belongs to page i, then
	 * attaches the listener and starts the timer. With three pages, dots 0 to 2 are added and dot
	 * 0 starts blue, matching the pager's initial item 0.
	 */
	protected void showVideos(List<LiveARecordViewPage> pages) {
		handler = new Handler();
		final int size = pages.size();
		dots = new ImageView[size];
		//页面指示点
		for (int i = 0; i < size; i++) {
			dots[i] = new ImageView(this);
			if (i == 0) {
				dots[i].setImageResource(R.drawable.index_blue_dot);
			} else {
				dots[i].setImageResource(R.drawable.index_gray_dot);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			params.setMargins(5, 0, 5, 10);
			// Inserting at index i keeps the dots in page order inside dotLayout.
			dotLayout.addView(dots[i], i, params);
		}
		//设置图片浏览事件
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> viewPages = new ArrayList<View>();
		for (int i = 0; i < size; i++) {
			// The final copy lets each click listener capture its own entry.
			final LiveARecordViewPage page = pages.get(i);
			View layout = inflater.inflate(R.layout.imageview_layout, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.imageview);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.loadImage(page.getImgurl(), imageView, 0, 0);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LiveAndrecordedActivity.this, VideoPlayActivity.class);
					intent.putExtra("url", page.getvURL());
					intent.putExtra("description",page.getDescription());
					intent.putExtra("name", page.getToptitle());
					startActivity(intent);
				}
			});
			viewPages.add(layout);
		}
		viewPager.setAdapter(new ViewPagerAdapter(viewPages));
		// The page count is passed in so the listener's loop covers exactly the dots created
		// above.
		setupPageListener(size);
		startAutoScroll();
	}


	/**
	 * 添加页面监听
	 *
	 * @param size
	 */
	private void setupPageListener(final int size) {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Records whether the current scroll reached the SETTLING state. There is one flag per
			// listener, and it starts false.
			boolean isAutoScroll;
			@Override
			public void onPageSelected(int position) {
				// Repaints every dot so only the selected page's dot is blue, whichever page was
				// selected before.
				for (int i = 0; i < size; i++) {
						if (i == position) {
							dots[position].setImageResource(R.drawable.index_blue_dot);
						} else {
							dots[i].setImageResource(R.drawable.index_gray_dot);
						}
				}
			}

			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						isAutoScroll = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						isAutoScroll = true;
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						// A scroll that ends idle without settling wraps around, as when the user
						// drags at an edge and the pager cannot move: the last page goes to the
						// first, and the first goes to the last. With four pages, pulling past
						// page 3 lands on page 0. Scrolls that settle leave the flag true and are
						// left alone.
						if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoScroll) {
							viewPager.setCurrentItem(0);
						} else if (viewPager.getCurrentItem() == 0 && !isAutoScroll) {
							viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
						}
						break;

				}
			}
		});
	}

	/**
	 * 开始轮播
	 *
	 */
	private void startAutoScroll() {
		// The runnable advances one page and reposts itself, so it runs every slideDelay ms until
		// onDestroy removes it. With three pages the order is 0, 1, 2; then index 3 reaches count
		// and the pager returns to 0.
		slideRunnable = new Runnable() {
			@Override
			public void run() {
				int index = viewPager.getCurrentItem();
				int count = viewPager.getAdapter().getCount();
				index++;
				if (index >= count) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(index);
				}
				// Reposting from inside run keeps a single pending callback chain rather than a
				// fixed schedule.
				handler.postDelayed(slideRunnable, slideDelay);
			}
		};
		// The first advance happens one delay after the pages are shown.
		handler.postDelayed(slideRunnable, slideDelay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.liveImgView:
				// The live entry only shows a toast and opens no screen.
				Toast.makeText(this,"本功能暂未开放，敬请期待!",Toast.LENGTH_SHORT).show();
				break;
			case R.id.recordedImgView:
				openActivity(MeetingPlaceActivity.class, null);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Stops the self-reposting runnable so it no longer touches the pager after the
			// activity is destroyed.
			handler.removeCallbacks(slideRunnable);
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
		// The query is read from the search box, not from the callback argument, and is sent
		// together with type "1".
		params.put("name", searchBox.getQuery());
		params.put("type", "1");
		JsonSerializer serializer = new JsonSerializer();
		Bundle bundle = new Bundle();
		// The parameters are serialised to JSON, passed through CodecUtil.encode and appended as
		// the jsonData query value. The result screen issues the request itself.
		bundle.putString("url", "http://203.0.113.10:8088/DoctorServer/search/firstLevel?jsonData=" + CodecUtil.encode(serializer.toJson(params)));
		openActivity(SearchResultVideoListActivity.class, bundle);
	}
}
