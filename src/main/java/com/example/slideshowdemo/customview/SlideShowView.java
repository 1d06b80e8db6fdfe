/*
 * Banner slideshow: a FrameLayout that sizes itself from an aspect ratio, shows one ViewPager page
 * per banner item with a row of dots and a title, and advances pages on a timer. A background
 * scheduler ticks every four seconds, advances currentIndex and posts to a main-thread Handler,
 * which moves the pager. The scheduler is shut down on detach and recreated on attach. setImgs
 * rebuilds the pages, dots and adapter from the items, and tapping a page starts an activity
 * chosen by the item's top id prefix. imageViews, pageLayouts and dotViews are built together, one
 * entry per banner item, and are read by page position.
 */
package com.example.slideshowdemo.customview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.BannerItem;
import com.fenbevex.ui.activity.NewsDetailsActivity;
import com.fenbevex.ui.activity.recordvideo.VideoPlayActivity;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {

	private static final int MAX_PAGES = 5;
	private static final int MAX_SLIDES = MAX_PAGES;
	private static final boolean ENABLE_LOOP = true;
	private List<View> dotViews;
	private List<FrameLayout> pageLayouts;
	private List<BannerItem> bannerItems;
	private int currentIndex = 0;
	private ImageView defaultImageView;
	private List<ImageView> imageViews;
	private ViewPager viewPager;
	private Context context;
	View layoutView;
	LinearLayout dotContainer;
	private TextView titleView;
	
	private float widthRatio;
    private float heightRatio;
	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attributeset) {
		this(context, attributeset, 0);
	}

	public SlideShowView(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
		this.context=context;
		initLists();
		// The scheduler is created here, before attachment, so onAttachedToWindow can call
		// isShutdown on it without a null check.
		startAutoScroll();
		TypedArray array = context.obtainStyledAttributes(attributeset, R.styleable.AspectRatioLayout);
		// A missing attribute reads as 0, which leaves onMeasure with the size chosen by
		// FrameLayout.
		widthRatio = array.getFloat(R.styleable.AspectRatioLayout_widthRatio, 0);
		heightRatio = array.getFloat(R.styleable.AspectRatioLayout_heightRatio, 0);		
		array.recycle();
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// widthRatio wins when both are set. With width 1080 and widthRatio 2, height becomes 540;
		// with height 400 and heightRatio 0.5, width becomes 800.
		if (widthRatio > 0.0F) {
            int measureWidth = getMeasuredWidth();
            int measureHeight = (int) (measureWidth / widthRatio);
            setMeasuredDimension(measureWidth, measureHeight);
        } else if (heightRatio > 0.0F) {
            int measureHeight = getMeasuredHeight();
            int measureWidth = (int) (measureHeight / heightRatio);
            setMeasuredDimension(measureWidth, measureHeight);
        }

	}

	private ScheduledExecutorService scheduler;
	/**
	 * This Handler has no Looper argument, so it runs on the thread that built the view. That is
	 * where the ViewPager may be touched. handleMessage only applies the index that the tick
	 * already advanced.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			viewPager.setCurrentItem(currentIndex);
		}
	};

	private void startAutoScroll() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes one second after construction (or after a detached view is attached
		// again) and then every four seconds, so ticks start before any pages exist.
		scheduler.scheduleAtFixedRate(new AutoSlideTask(this),
				1, 4, TimeUnit.SECONDS);
	}

	private void stopAutoScroll() {
		// shutdown stops further ticks, but a tick that is already running can still post one more
		// message.
		scheduler.shutdown();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scheduler.isShutdown()) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	static class AutoSlideTask implements Runnable {
		/**
		 * The reference is weak, so the scheduler thread does not keep a detached view alive. Once
		 * the view is collected, each tick does nothing.
		 */
		private final WeakReference<SlideShowView> slideShowRef;

		public AutoSlideTask(SlideShowView slideShow) {
			slideShowRef = new WeakReference<SlideShowView>(slideShow);
		}

		@Override
		public void run() {
			SlideShowView slideshow = slideShowRef.get();
			// The size is read once, as the main thread may clear the list in between
			int count = slideshow == null ? 0 : slideshow.imageViews.size();
			// Skip ticks until the pages exist, so the scheduled task is not cancelled by an exception
			if (slideshow != null && slideshow.viewPager != null && count > 0) {
				synchronized (slideshow.viewPager) {
					// The index wraps by the page count. With 3 pages, index 2 becomes 0.
					slideshow.currentIndex = (slideshow.currentIndex + 1) % count;
					slideshow.handler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		boolean settling = false;
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Storing the position makes the next timer tick continue from the page the user
			// chose, not from the old index.
			currentIndex = position;		
			
			for(int i=0;i<dotViews.size();i++){
				if(i==position){
					dotViews.get(position).setBackgroundResource(R.drawable.dot_focus);
				}else {
					dotViews.get(i).setBackgroundResource(R.drawable.dot_blur);
				}
			}
			// Titles are looked up by pager position, so bannerItems must have at least as many
			// entries as there are pages.
			titleView.setText(bannerItems.get(position).getToptitle());

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_SETTLING:
				// settling is set only by SETTLING and cleared by DRAGGING, so the wraparound
				// at IDLE runs only when DRAGGING came last.
				settling = true;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				settling = false;

				break;
			// A timer move through setCurrentItem goes through SETTLING before IDLE, so it never
			// triggers the wraparound. For example, with 4 pages, a drag that comes to rest on
			// index 3 jumps to 0.
			case ViewPager.SCROLL_STATE_IDLE:
				// When idle at either end, wrap around to the other end
				if ((viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1)
						&& !settling) {
					viewPager.setCurrentItem(0);
				} else if ((viewPager.getCurrentItem() == 0) && !settling) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

	}

	private void initLists() {
		imageViews = new ArrayList<ImageView>();
		dotViews = new ArrayList<View>();
		pageLayouts = new ArrayList<FrameLayout>();
		bannerItems = new ArrayList<BannerItem>();
	}

    class ReloadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result){
            	populateViews(context);	
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
                try {     
                        if (bannerItems != null)
                                bannerItems.clear();
                        return true;
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
                return false;
        }
}
	private void populateViews(Context context) {
		// With no items, nothing is inflated and viewPager stays null, so timer ticks keep being
		// skipped.
		if(bannerItems==null||bannerItems.size()==0){
			return;
		}
		if (layoutView == null) {
			// Inflating with attachToRoot true returns this view itself, so layoutView is this
			// view and the inflation runs only once however often setImgs is called.
			layoutView = LayoutInflater.from(context).inflate(
					R.layout.layout_slideshow, this, true);
		}
		dotContainer = (LinearLayout) layoutView.findViewById(R.id.dotLayout);
		titleView=(TextView)layoutView.findViewById(R.id.img_title);
		dotContainer.removeAllViews();
		// The lists are cleared so that a later setImgs rebuilds pages and dots instead of
		// appending to the old ones.
		pageLayouts.clear();
		imageViews.clear();
		dotViews.clear();
		for (int i = 0; i < bannerItems.size(); i++) {			
			ImageView iv = new ImageView(context);
			// The URL rides on the tag until instantiateItem loads it with Picasso, and the
			// placeholder background shows until the load finishes.
			iv.setTag(bannerItems.get(i).getImgurl());
			iv.setBackgroundResource(R.drawable.banner_empty_bg);
			iv.setScaleType(ScaleType.FIT_XY);
			imageViews.add(iv);
			FrameLayout layout = new FrameLayout(context);
			layout.addView(iv);
			// Video banners get a play icon overlay
			if(bannerItems.get(i).getTopId()!=null&&(bannerItems.get(i).getTopId().startsWith("v")||bannerItems.get(i).getTopId().startsWith("V"))){
				  ImageView play = new ImageView(context);
				  play.setImageResource(R.drawable.play_iconx);
				  // The overlay is 100 by 100 pixels, centred over the banner image.
				  FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100,100);
				  lp.gravity=Gravity.CENTER;
				  layout.addView(play,lp);
			}		
			pageLayouts.add(layout);						
			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotContainer.addView(dotView, params);
			dotViews.add(dotView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		// Each rebuild installs a new adapter and listener, so any state from the previous
		// listener, such as settling, starts fresh.
		viewPager.setAdapter(new SlidePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void releaseDrawables() {
		for (int i = 0; i < MAX_PAGES; i++) {
			Drawable d = imageViews.get(i).getDrawable();
			if (d != null)
				d.setCallback(null);
		}
	}

	public void setImgs(List<BannerItem> list) {
		// The caller's list is kept as given, so titles and click targets read from it at the time
		// of use.
		bannerItems = list;
		populateViews(context);
	}
    public void setDefaultImg(int defaultBG){
    	// Inflating with attachToRoot true adds the empty-state layout as another child of this
    	// view, next to any slideshow layout.
    	LayoutInflater.from(context).inflate(
				 R.layout.layout_slideshow_empty,this , true);
    	defaultImageView=(ImageView)findViewById(R.id.banner_bg);
    	Picasso.with(context).load(defaultBG).into(defaultImageView);
    }

	class SlidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	


		@Override
		public int getCount() {
			return  pageLayouts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are returned as their own keys, so identity comparison is enough to match
			// them.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, final  int position) {
			 ImageView  iv = imageViews.get(position);  
			 // Picasso is asked again each time the pager re-creates the page, using the URL
			 // stored in the tag.
			 Picasso.with(context).load((String)iv.getTag()).into(iv);
    		
			// The listener reads the item by position when clicked, not when the page was created.
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// "a" ids open an article, "v" ids play a video, anything else opens news details
					if (bannerItems.get(position).getTopId()!=null) {
						if(bannerItems.get(position).getTopId().startsWith("a")||bannerItems.get(position).getTopId().startsWith("A")){
							intent.setClass(context, NewsDetailsActivity.class);
							// The leading letter is dropped, so a top id of "a123" sends "123".
							intent.putExtra("id",
									bannerItems.get(position).getTopId()
											.substring(1));
							context.startActivity(intent);
						}
						else if(bannerItems.get(position).getTopId().startsWith("v")||bannerItems.get(position).getTopId().startsWith("V")){
							intent.setClass(context,VideoPlayActivity.class);
							intent.putExtra("url", bannerItems.get(position).getvURL());
							intent.putExtra("name", bannerItems.get(position).getToptitle());
							intent.putExtra("description", bannerItems.get(position).getDescription());
							context.startActivity(intent);							
						}
						else {
								// Other prefixes pass the item's own id and send the whole top id
								// as articleType.
								intent=new Intent(context, NewsDetailsActivity.class);
								intent.putExtra("id", bannerItems.get(position).getId());
								intent.putExtra("articleType", bannerItems.get(position).getTopId());
								context.startActivity(intent);				
						 }
						}
				}
			}); 
			try{
				( (ViewPager)container).addView(pageLayouts.get(position));  
			} catch (Exception e){}
			// The returned layout is the key that isViewFromObject and destroyItem later receive.
			return pageLayouts.get(position);  
		}
	}
}
