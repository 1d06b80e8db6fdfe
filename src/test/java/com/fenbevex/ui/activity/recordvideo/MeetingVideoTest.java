/*
 * Walks the recorded-video screens against the server data. A meeting list leads to its halls, a
 * hall to its videos, and a video row to the player. Each step builds the next activity from the
 * intent the previous one started. The search helper types a query into any of these screens and
 * opens the result screen from the started intent, so each screen's meeting and hall ids scope
 * what it finds. Lists are read by inflating each adapter row, after waitFor has seen the adapter
 * that the asynchronous load sets.
 */
package com.fenbevex.ui.activity.recordvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MeetingVideoTest extends ServerTestBase {

    /** A meeting → its halls → a hall's videos → a row plays that video. */
    @Test
    public void meetingHallVideoPlay() {
        MeetingPlaceActivity places = Robolectric.buildActivity(MeetingPlaceActivity.class).setup().get();
        ListView placeList = (ListView) places.findViewById(R.id.videoMeetingListView);
        // The adapter stays null until the server reply has arrived, so its presence marks the
        // list as loaded.
        waitFor(() -> placeList.getAdapter() != null);
        assertEquals(Arrays.asList("2015全国心血管病学术年会", "2015肿瘤学术论坛"), names(placeList, R.id.name));
        // The click goes to the name view of a freshly inflated row, not to a list item click, so
        // that view's own listener starts the hall screen.
        placeList.getAdapter().getView(0, null, placeList).findViewById(R.id.name).performClick();

        MeetingHallActivity halls = Robolectric.buildActivity(MeetingHallActivity.class, next(places)).setup().get();
        ListView hallList = (ListView) halls.findViewById(R.id.meetingHall);
        waitFor(() -> hallList.getAdapter() != null);
        assertEquals(Arrays.asList("主会场", "介入分会场"), names(hallList, R.id.name));
        // Position 1 is the second hall, whose name the video screen must then show as its header.
        hallList.getAdapter().getView(1, null, hallList).findViewById(R.id.name).performClick();

        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, next(halls)).setup().get();
        ListView videoList = (ListView) videos.findViewById(R.id.listView_video);
        waitFor(() -> videoList.getAdapter() != null);
        assertEquals("介入分会场", ((TextView) videos.findViewById(R.id.hallNameTV)).getText().toString());
        assertEquals(Arrays.asList("复杂冠脉病变介入策略"), names(videoList, R.id.itemText));
        // Clicking the inflated video row starts the player with the video's url and name as
        // extras.
        videoList.getAdapter().getView(0, null, videoList).performClick();

        Intent play = next(videos);
        assertEquals("http://203.0.113.10:8088/server/img/video3.png", play.getStringExtra("url"));
        assertEquals("复杂冠脉病变介入策略", play.getStringExtra("name"));
        // Built with that intent, the player stays open.
        assertFalse(Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get().isFinishing());
    }

    /** The searches: all meetings, one meeting, one hall. */
    @Test
    public void searchesKeepToMeetingAndHall() {
        assertEquals(Arrays.asList("心血管病流行趋势报告", "复杂冠脉病变介入策略"),
                search(Robolectric.buildActivity(MeetingPlaceActivity.class).setup().get(), "病"));
        // Meeting 2's videos have no title containing the query, so its scoped search is empty,
        // while the unscoped search over all meetings finds two.
        Intent meeting2 = new Intent().putExtra("id", "2");
        assertEquals(Arrays.asList(), search(Robolectric.buildActivity(MeetingHallActivity.class, meeting2).setup().get(), "病"));
        // With both a meeting id and a hall id, the search narrows to the one matching video in
        // that hall.
        Intent hall1 = new Intent().putExtra("id", "1").putExtra("hallid", "1");
        assertEquals(Arrays.asList("心血管病流行趋势报告"), search(Robolectric.buildActivity(VideoListActivity.class, hall1).setup().get(), "病"));
    }

    /** The pager of top videos plays one; recorded opens the meetings, live is not open yet; its search. */
    @Test
    public void liveAndRecordedPagerAndSearch() {
        ActivityController<LiveAndrecordedActivity> controller = Robolectric.buildActivity(LiveAndrecordedActivity.class).setup();
        LiveAndrecordedActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.liverecordedViewpager);
        // The pager's pages exist only after the data arrives, so the wait checks for child views.
        waitFor(() -> pager.getChildCount() > 0);
        assertEquals(4, pager.getAdapter().getCount());
        // There is one dot per page: four pages, four dots.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.dotLayout)).getChildCount());
        // Child 0 is the first page view the pager created; its image starts the player.
        pager.getChildAt(0).findViewById(R.id.imageview).performClick();
        Intent play = next(activity);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("开幕式暨主旨报告", play.getStringExtra("name"));

        activity.findViewById(R.id.recordedImgView).performClick();
        assertEquals(MeetingPlaceActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.liveImgView).performClick();
        assertEquals("本功能暂未开放，敬请期待!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("肿瘤免疫治疗新进展"), search(activity, "肿瘤"));
        // the pages turn by themselves until the screen is left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // In 2.5 seconds the pager turned exactly one page. After destroy, a further 2.5 seconds
        // leaves it on that page, so the turning stops with the screen.
        assertEquals(1, pager.getCurrentItem());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, pager.getCurrentItem());
    }

    /** Searches on the screen and returns the names the result screen lists. */
    private static List<String> search(Activity activity, String query) {
        ((EditText) activity.findViewById(R.id.search_editTxt)).setText(query);
        // The search button starts the result screen, and next takes its intent from the searching
        // activity.
        activity.findViewById(R.id.searchVideo).performClick();
        SearchResultVideoListActivity results = Robolectric.buildActivity(SearchResultVideoListActivity.class, next(activity)).setup().get();
        ListView list = (ListView) results.findViewById(R.id.listView_video);
        waitFor(() -> list.getAdapter() != null);
        return names(list, R.id.itemText);
    }

    private static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<String>();
        // getView is called with a null convertView, so each row is inflated and bound anew from
        // the adapter rather than read from on-screen children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return names;
    }

    private static Intent next(Activity activity) {
        // Returns the intent the activity started most recently and not yet taken, removing it.
        return shadowOf(activity).getNextStartedActivity();
    }
}
