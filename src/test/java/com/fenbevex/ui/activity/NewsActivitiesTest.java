/*
 * Opens the news home and industry info screens from home-grid positions through
 * AssociationActivityTest's fromHome, and checks their grouped lists against the test server data.
 * Each group is a child of fragment_list and is read with the shared group, text and texts
 * helpers. After the last group has filled, the tests follow a row click into NewsDetailsActivity,
 * and a group's "more" link into NewsMoreActivity and then its search into SearchResultActivity.
 * Each screen is built from the intent the one before it started, so the steps must run in order.
 */
package com.fenbevex.ui.activity;

import static com.fenbevex.ui.activity.AssociationActivityTest.fromHome;
import static com.fenbevex.ui.activity.AssociationActivityTest.group;
import static com.fenbevex.ui.activity.AssociationActivityTest.text;
import static com.fenbevex.ui.activity.AssociationActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsActivitiesTest extends ServerTestBase {

    /** Home item 3, six groups; a row opens its details with the article's board. */
    @Test
    public void newsHomeRowOpensDetails() {
        NewsHomeActivity activity = Robolectric.buildActivity(NewsHomeActivity.class, fromHome(2)).setup().get();
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.fragment_list);
        // Groups load asynchronously, and the last group (index 5) being non-empty is taken as the
        // sign that all six have filled.
        waitFor(() -> group(groups, 5).getCount() > 0);
        assertEquals("新闻资讯", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(6, groups.getChildCount());
        assertEquals("学术动态", ((TextView) groups.getChildAt(1).findViewById(R.id.group_title)).getText().toString());
        assertEquals(Arrays.asList("冬季如何预防心脑血管疾病", "合理用药的五个要点"), texts(group(groups, 4), R.id.tv_title));
        assertEquals("两千余名医师参会，共商心血管病防治", text(group(groups, 0), 0, R.id.tv_content));
        assertEquals("2015-03-10", text(group(groups, 0), 1, R.id.tv_date));

        // Position 0 opens the first article of the first group. The started intent carries
        // articleType "3", the board this article belongs to.
        group(groups, 0).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("3", intent.getStringExtra("articleType"));
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        // The title view appears only once the article has loaded, so the test waits for it before
        // reading the text, writer, WebView content and comments.
        waitFor(() -> details.findViewById(R.id.tv_title) != null);
        assertEquals("全国心血管病防治大会在京召开", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("作者：新闻中心", ((TextView) details.findViewById(R.id.tv_writer)).getText().toString());
        assertTrue(shadowOf((WebView) details.findViewById(R.id.wv_cotent)).getLastLoadDataWithBaseURL().data
                .contains("两千余名医师参会"));
        ListView messages = (ListView) details.findViewById(R.id.msg_list);
        assertTrue(texts(messages, R.id.tv_comment).contains("大会内容很充实，收获很大。"));
    }

    /** Home item 4, three groups; "more" lists the whole group, whose search keeps to it. */
    @Test
    public void industryInfoMoreAndItsSearch() {
        IndustryInfoActivity activity = Robolectric.buildActivity(IndustryInfoActivity.class, fromHome(3)).setup().get();
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.fragment_list);
        waitFor(() -> group(groups, 2).getCount() > 0);
        assertEquals("行业信息", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(3, groups.getChildCount());
        assertEquals(Arrays.asList("国产心脏支架市场份额提升", "远程医疗服务规模扩大"), texts(group(groups, 1), R.id.tv_title));

        // The first group's "more" opens NewsMoreActivity for that group alone, and that list
        // hides its own more link.
        groups.getChildAt(0).findViewById(R.id.group_more).performClick();
        NewsMoreActivity more = Robolectric.buildActivity(NewsMoreActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) more.findViewById(R.id.fragment_list);
        waitFor(() -> group(list, 0).getCount() > 0);
        assertEquals("行业动态", ((TextView) more.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.group_more).getVisibility());
        assertEquals(Arrays.asList("医疗器械注册管理办法修订", "药品集中采购新规出台"), texts(group(list, 0), R.id.tv_title));

        ((EditText) more.findViewById(R.id.search_editTxt)).setText("医疗");
        more.findViewById(R.id.searchVideo).performClick();
        // The results screen is started only after the search reply, so the test peeks until an
        // intent is there. The result list then holds exactly one title.
        waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("医疗器械注册管理办法修订"),
                texts((ListView) results.findViewById(R.id.search_result_list), R.id.collect_title));
    }
}
