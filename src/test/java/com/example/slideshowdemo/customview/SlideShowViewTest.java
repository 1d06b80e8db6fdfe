/*
 * Robolectric tests of SlideShowView. The first checks that a banner click routes by its second
 * field to the article screen, the video player or the news details. The second checks that the
 * auto-scroll executor is shut down while the view is out of the window and running again once it
 * is back. Clicks are made on pages built through the pager's adapter, and each started intent is
 * read back from the activity's shadow.
 */
package com.example.slideshowdemo.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.BannerItem;
import com.fenbevex.ui.activity.NewsDetailsActivity;
import com.fenbevex.ui.activity.recordvideo.VideoPlayActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlideShowViewTest extends ServerTestBase {
    private static final String IMG = "http://203.0.113.10:8088/server/img/banner1.png";

    /** "a"/"A" opens the article (id without prefix), "v" plays the video, others: news details by id and type. */
    @Test
    public void bannersRouteByTopId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideShowView show = new SlideShowView(activity);
        BannerItem video = new BannerItem("2", "v1", "开幕式", IMG, "http://203.0.113.10:8088/server/img/video1.png");
        video.setDescription("年会开幕式");
        // Three banners cover the three routes: an id starting with "A", one starting with "v",
        // and one with neither prefix. The video banner's last constructor argument is what the
        // player receives as url.
        show.setImgs(Arrays.asList(new BannerItem("1", "A15", "基金指南", IMG, ""), video, new BannerItem("3", "x7", "其他", IMG, "")));
        ViewPager pager = show.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Selecting page 1 must put that banner's name into the title view.
        pager.setCurrentItem(1);
        assertEquals("开幕式", ((TextView) show.findViewById(R.id.img_title)).getText().toString());

        Intent article = click(activity, pager, 0);
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        // "A15" becomes id "15": the one-letter prefix is dropped.
        assertEquals("15", article.getStringExtra("id"));
        Intent play = click(activity, pager, 1);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://203.0.113.10:8088/server/img/video1.png", play.getStringExtra("url"));
        assertEquals("开幕式", play.getStringExtra("name"));
        assertEquals("年会开幕式", play.getStringExtra("description"));
        Intent other = click(activity, pager, 2);
        assertEquals(NewsDetailsActivity.class.getName(), other.getComponent().getClassName());
        // An unprefixed banner passes its first field as id and its raw second field as
        // articleType.
        assertEquals("3", other.getStringExtra("id"));
        assertEquals("x7", other.getStringExtra("articleType"));
    }

    /** The auto-scroll thread stops when the view leaves its window and runs again when it is back. */
    @Test
    public void autoScrollStopsWhileDetached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideShowView show = new SlideShowView(activity);
        // The executor field is private, so it is read by reflection. It is read again after each
        // attach, because a shut-down ExecutorService can never run again, so a running one must
        // be a new object.
        Field scheduler = SlideShowView.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        activity.setContentView(show);
        // Replacing the content view detaches show from the window.
        activity.setContentView(new View(activity));
        assertTrue(((ExecutorService) scheduler.get(show)).isShutdown());
        activity.setContentView(show);
        assertFalse(((ExecutorService) scheduler.get(show)).isShutdown());
    }

    private static Intent click(Activity activity, ViewPager pager, int position) {
        ((ViewGroup) pager.getAdapter().instantiateItem(pager, position)).getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
