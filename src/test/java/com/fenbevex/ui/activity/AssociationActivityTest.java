/*
 * Drives AssociationActivity, both from the home grid and directly. One answer feeds the banner
 * pager and the article groups. A search opens SearchResultActivity and then NewsDetailsActivity.
 * Through its listener, the test feeds list2 entries that carry a headline's picture and
 * description and checks the row order. Answers are built here as JSON encoded with
 * CodecUtil.encode and placed as a string under a json field.
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.CodecUtil;

public class AssociationActivityTest extends ServerTestBase {

    /** Home item 1, banners, the headline first in list2, search → results → details. */
    @Test
    public void associationGroupsSearchAndDetails() {
        AssociationActivity activity = Robolectric.buildActivity(AssociationActivity.class, fromHome(0)).setup().get();
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.fragment_list);
        // Group 1's list fills only after the answer has been handled on the main looper.
        waitFor(() -> group(groups, 1).getCount() > 0);
        assertEquals(3, ((ViewPager) groups.getChildAt(0).findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(Arrays.asList("学会第五届理事会换届", "学会年会精彩回顾", "学会专家义诊活动"), texts(group(groups, 0), R.id.tv_title));
        // the headline's decoded desc is not hex: the row shows it as it is
        assertEquals(Arrays.asList("学会章程修订说明", "关于会员注册的通知", "学会专委会工作总结"), texts(group(groups, 1), R.id.tv_title));
        assertEquals("新章程对会员管理作出修订", text(group(groups, 1), 0, R.id.tv_content));

        ((EditText) activity.findViewById(R.id.search_editTxt)).setText("年会");
        activity.findViewById(R.id.searchVideo).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Each screen is built from the intent the previous one started, so the extras are checked
        // end to end.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) results.findViewById(R.id.search_result_list);
        assertEquals(Arrays.asList("学会年会精彩回顾"), texts(list, R.id.collect_title));

        list.performItemClick(null, 0, 0);
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        waitFor(() -> details.findViewById(R.id.tv_title) != null);
        assertEquals("学会年会精彩回顾", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Read in headlineReordering and used by answer, so every built answer keeps the slideshow's
     * banner count.
     */
    private int banners;

    /** The headline's pic/desc go to its article, which moves first; with no match the headline itself leads; a bad list2; a network error. */
    @Test
    public void headlineReordering() {
        AssociationActivity activity = Robolectric.buildActivity(AssociationActivity.class).setup().get();
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.fragment_list);
        waitFor(() -> group(groups, 1).getCount() > 0);
        // A listener made here hands answers straight to the activity, with no network request.
        AssociationActivity.ArticleListListener listener = new AssociationActivity.ArticleListListener(activity);
        banners = ((ViewPager) groups.getChildAt(0).findViewById(R.id.viewPager)).getAdapter().getCount();

        // Worked example: rows 1 to 5, then an entry with only articleid 3, an empty picture and
        // an encoded description. Row 3 takes that description and moves to the front, the extra
        // entry is not shown, and the list reads 3, 1, 2, 4.
        listener.handleArticleList(answer("[" + row("1", "甲", "") + "," + row("2", "乙", "") + "," + row("3", "丙", "")
                + "," + row("4", "丁", "") + "," + row("5", "戊", "")
                + ",{\"articleid\":\"3\",\"articlepic\":\"\",\"articledesc\":\"" + CodecUtil.encode("要点") + "\"}]"));
        assertEquals(Arrays.asList("丙", "甲", "乙", "丁"), texts(group(groups, 1), R.id.tv_title));
        assertEquals("要点", text(group(groups, 1), 0, R.id.tv_content));

        // The last entry, id 9, is a full row and no other row has that articleid, so the headline
        // itself leads with its own decoded description.
        listener.handleArticleList(answer("[" + row("1", "甲", "") + "," + row("9", "头条", CodecUtil.encode("导语")) + "]"));
        assertEquals(Arrays.asList("头条", "甲"), texts(group(groups, 1), R.id.tv_title));
        assertEquals("导语", text(group(groups, 1), 0, R.id.tv_content));

        // a list2 that is not a list: group 12 gets none of list1's rows
        listener.handleArticleList(answer("\"x\""));
        assertEquals(1, group(groups, 1).getFooterViewsCount());

        // A network error shows the net_error_toast text and hides the first group's slideshow.
        listener.onErrorResponse(new VolleyError());
        assertEquals(activity.getString(R.string.net_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, groups.getChildAt(0).findViewById(R.id.slideshowView).getVisibility());
    }

    /** Starts MainActivity and clicks a home grid item: the intent it starts. */
    static Intent fromHome(int position) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gv_items);
        // The clicked row's view is built fresh through getView, and the position doubles as the
        // id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    static ListView group(ViewGroup groups, int index) {
        return (ListView) groups.getChildAt(index).findViewById(R.id.article_list);
    }

    /** The text of the given view in each row the list shows. */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list, i, id));
        }
        return texts;
    }

    static String text(ListView list, int position, int id) {
        // Rows are built fresh without recycling, so every position is read even if it is off
        // screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String row(String id, String name, String desc) {
        // id and articleid both get the given id, and articletype is always "2". desc is inserted
        // as given, so callers pass it encoded or empty.
        return "{\"id\":\"" + id + "\",\"articleid\":\"" + id + "\",\"articlename\":\"" + name + "\",\"articletype\":\"2\",\"articledesc\":\"" + desc + "\"}";
    }

    /** An answer with as many banners as the slideshow shows (it keeps running into later tests) and the given list2. */
    private String answer(String list2) {
        StringBuilder list1 = new StringBuilder();
        for (int i = 0; i < banners; i++) {
            // Banner rows get ids b0, b1 and so on, apart from the numeric list2 ids used in these
            // tests.
            list1.append(i == 0 ? "" : ",").append(row("b" + i, "图" + i, ""));
        }
        return "{\"json\":\"" + CodecUtil.encode("{\"retCode\":\"200\",\"Data\":{\"list1\":[" + list1
                + "],\"list2\":" + list2 + "}}") + "\"}";
    }
}
