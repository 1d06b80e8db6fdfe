/*
 * Exercises MainActivity under Robolectric: the six-item home grid, banners and an update check
 * fed from the test server data, pull-to-refresh, the login gate on the bottom tabs, fragments
 * made through no-arg constructors, and the update item in settings. Asynchronous results are
 * awaited with waitFor. The helpers turn an expected banner count into the ViewPager, read the
 * fragment in fragment_area after idling the main looper, and collect messages logged under the
 * UpdateAgent tag, which is how the update check is observed. Tests that change the server data
 * restore it in finally, so later tests see it unchanged.
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.EmptyUserInfo;
import com.fenbevex.ui.fragment.CollectionFragment;
import com.fenbevex.ui.fragment.InfoFragment;
import com.fenbevex.ui.fragment.MainFragment;
import com.fenbevex.ui.fragment.MeFragment;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void startShowsHomeGridWithSixItems() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_items);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.home_item1_live),
                ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemText)).getText().toString());
    }

    @Test
    public void startShowsServerBannersAndChecksForUpdate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Banners arrive asynchronously, so the test waits until the adapter count matches the
        // length of the server's "tops". The first page's tag holds its image URL, which is
        // compared with the first entry's imgurl.
        final ViewPager pager = waitForBanners(activity, server.data().get("tops").size());
        View page = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(server.data().get("tops").get(0).get("imgurl").getTextValue(), page.getTag());
        // app versionCode 1, the server offers version code 2
        waitFor(() -> updateLogs().contains("update available: version 1.1.0"));
    }

    @Test
    public void pullToRefreshLoadsBannersAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayNode tops = (ArrayNode) server.data().get("tops");
        waitForBanners(activity, tops.size());
        // fewer banners than before: the old pages are removed as ViewPager hands them in
        List<JsonNode> cut = new ArrayList<JsonNode>();
        while (tops.size() > 1) cut.add(tops.remove(1));
        try {
            View pull = shownFragment(activity).getView();
            // A down event and then a move 990 pixels further down on the shown fragment's view
            // make the pull-to-refresh gesture that reloads the banners.
            long t = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
            ViewPager pager = waitForBanners(activity, 1);
            // After the reload only one page may remain as a child, which shows that the pages
            // from the larger set were removed.
            assertEquals(1, pager.getChildCount());
        } finally {
            tops.addAll(cut);
        }
    }

    @Test
    public void tabsNeedLoginThenShowTheirFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While logged out, the "me" tab shows a login prompt instead of switching; accepting it
        // starts LoginActivity, and the home fragment stays shown.
        activity.findViewById(R.id.nav_me).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该功能需要登陆后方可使用，是否切换到登陆界面？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click work is posted to the main looper, so the looper must idle before the
        // started activity can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shownFragment(activity) instanceof MainFragment);

        // Once logged in, each tab switches the shown fragment directly without a dialog, and the
        // last click returns to home.
        logIn("13800000001");
        activity.findViewById(R.id.nav_msg).performClick();
        assertTrue(shownFragment(activity) instanceof InfoFragment);
        activity.findViewById(R.id.nav_collection).performClick();
        assertTrue(shownFragment(activity) instanceof CollectionFragment);
        activity.findViewById(R.id.nav_me).performClick();
        assertTrue(shownFragment(activity) instanceof MeFragment);
        activity.findViewById(R.id.nav_home).performClick();
        assertTrue(shownFragment(activity) instanceof MainFragment);
    }

    /** The system makes screens and restored fragments through their no-arg constructors. */
    @Test
    public void screenAndFragmentMadeByTheSystemWork() {
        // Only checks that CommonSearcherActivity comes up from a plain intent without throwing.
        Robolectric.buildActivity(CommonSearcherActivity.class).setup();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nobody logged in, the fragment's user info falls back to EmptyUserInfo rather than
        // null.
        BaseFragment fragment = new BaseFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragment.getUserInfo() instanceof EmptyUserInfo);
    }

    @Test
    public void settingsUpdateItemRunsTheUpdateCheck() {
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launching MainActivity while logged in already runs one update check; waiting for it and
        // then clearing the log means the later message can come only from the settings item.
        waitFor(() -> !updateLogs().isEmpty());
        ShadowLog.clear();
        main.findViewById(R.id.white_set_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.update).performClick();
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> updateLogs().contains("update available: version 1.1.0"));
    }

    /**
     * The pager is looked up inside the slideshow view on every poll, because it or its adapter
     * may not exist yet. It is returned once its adapter count equals count.
     */
    private static ViewPager waitForBanners(MainActivity activity, int count) {
        View slides = activity.findViewById(R.id.slideshowView);
        waitFor(() -> {
            ViewPager pager = (ViewPager) slides.findViewById(R.id.viewPager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == count;
        });
        return (ViewPager) slides.findViewById(R.id.viewPager);
    }

    /**
     * The main looper is idled first so that fragment transactions still pending from a tab click
     * are applied before the lookup.
     */
    private static Fragment shownFragment(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_area);
    }

    private static List<String> updateLogs() {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateAgent")) {
            msgs.add(item.msg);
        }
        return msgs;
    }
}
