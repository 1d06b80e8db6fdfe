/*
 * Covers the research cooperation home and the screens it leads to: NewsMoreActivity for a block,
 * ResearchTechLinkDetailsActivity for a tech link or a plain link,
 * ResearchIncubatorDetailsActivity, ResearchTeamDetailsActivity, and the recycling of
 * SpecialistAdapter rows. Screens are chained through next, which takes the intent the previous
 * screen started, and more builds an intent for a given ArticleGroup number. Asynchronous loads
 * are awaited with waitFor before any views are read. The background case adds its own article
 * request to the Volley queue from RequestManager, with the screen's own listener.
 */
package com.fenbevex.ui.activity;

import static com.fenbevex.ui.activity.AssociationActivityTest.fromHome;
import static com.fenbevex.ui.activity.AssociationActivityTest.group;
import static com.fenbevex.ui.activity.AssociationActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.ArticleGroup;
import com.fenbevex.model.Specialist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.SpecialistAdapter;

public class ResearchCooperationActivityTest extends ServerTestBase {

    /** Home item 5 logged in; group 8 blocks → more, 9 → tech-link by id (also in the background), 10 → the link itself, 9's more. */
    @Test
    public void researchGroupsOpenMoreAndTechLinks() {
        logIn("13800000001");
        ResearchCooperationActivity activity = Robolectric.buildActivity(ResearchCooperationActivity.class, fromHome(4)).setup().get();
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.fragment_list);
        // The third group filling is taken as the sign that all three loaded. The block group has
        // no more link, and research-support rows hide the left image and show the right one.
        waitFor(() -> group(groups, 2).getCount() > 0);
        assertEquals(Arrays.asList("科研政策资讯", "科研课题资讯", "医疗工业资讯"), texts(group(groups, 0), R.id.tv_title));
        assertEquals(View.GONE, groups.getChildAt(0).findViewById(R.id.group_more).getVisibility());
        assertEquals(Arrays.asList("统计分析技术支持服务", "临床试验数据管理平台"), texts(group(groups, 1), R.id.tv_title));
        View researchRow = group(groups, 1).getAdapter().getView(0, null, group(groups, 1));
        assertEquals(View.GONE, researchRow.findViewById(R.id.img_left).getVisibility());
        assertEquals(View.VISIBLE, researchRow.findViewById(R.id.img_right).getVisibility());
        assertEquals(Arrays.asList("合作医院联盟", "医学文献检索平台"), texts(group(groups, 2), R.id.tv_title));

        // The second block (position 1) opens NewsMoreActivity for that block, titled with the
        // block's name and listing its single article.
        group(groups, 0).performItemClick(null, 1, 1);
        NewsMoreActivity block = Robolectric.buildActivity(NewsMoreActivity.class, next(activity)).setup().get();
        ViewGroup blockList = (ViewGroup) block.findViewById(R.id.fragment_list);
        waitFor(() -> group(blockList, 0).getCount() > 0);
        assertEquals("科研课题资讯", ((TextView) block.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("多中心临床研究课题招募"), texts(group(blockList, 0), R.id.tv_title));

        group(groups, 1).performItemClick(null, 0, 0);
        Intent supportIntent = next(activity);
        // The controller is kept so that the lifecycle of this screen can be driven by hand below.
        ActivityController<ResearchTechLinkDetailsActivity> controller = Robolectric.buildActivity(ResearchTechLinkDetailsActivity.class, supportIntent).setup();
        ResearchTechLinkDetailsActivity support = controller.get();
        waitFor(() -> support.findViewById(R.id.wv_cotent) != null);
        assertEquals("科研支持", ((TextView) support.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf((WebView) support.findViewById(R.id.wv_cotent)).getLastLoadDataWithBaseURL().data.contains("样本量估算"));
        // the article arriving while the screen is in the background shows once it is back
        controller.pause().stop().saveInstanceState(new Bundle());
        Fragment shown = support.getSupportFragmentManager().findFragmentById(R.id.ll_news_details);
        // The request for the same article id is added directly to the queue with the screen's
        // ArticleResponseListener, so the reply arrives while the screen is stopped. Waiting until
        // a different fragment sits in ll_news_details shows that the listener replaced it without
        // a resume.
        RequestManager.getInstance(support).getRequestQueue().add(new StringRequest("http://203.0.113.10:8088/DoctorServer/article/articleInfo"
                + ParamUtils.buildJsonQuery("articleId", supportIntent.getStringExtra("id")), new ResearchTechLinkDetailsActivity.ArticleResponseListener(support), null));
        waitFor(() -> support.getSupportFragmentManager().findFragmentById(R.id.ll_news_details) != shown);
        // After start and resume, the new fragment's WebView must show the article content.
        controller.start().resume();
        assertTrue(shadowOf((WebView) support.findViewById(R.id.wv_cotent)).getLastLoadDataWithBaseURL().data.contains("样本量估算"));

        group(groups, 2).performItemClick(null, 1, 1);
        // the details are made again with the screen (rotation)
        ResearchTechLinkDetailsActivity link = Robolectric.buildActivity(ResearchTechLinkDetailsActivity.class, next(activity)).setup().recreate().get();
        assertEquals("友情链接", ((TextView) link.findViewById(R.id.title)).getText().toString());
        assertEquals("http://203.0.113.10:8088/server/img/link2.png", shadowOf((WebView) link.findViewById(R.id.wv_cotent)).getLastLoadedUrl());

        // The research-support group's more lists its articles, and the dates check their order.
        groups.getChildAt(1).findViewById(R.id.group_more).performClick();
        NewsMoreActivity more = Robolectric.buildActivity(NewsMoreActivity.class, next(activity)).setup().get();
        ViewGroup moreList = (ViewGroup) more.findViewById(R.id.fragment_list);
        waitFor(() -> group(moreList, 0).getCount() > 0);
        assertEquals("科研支持", ((TextView) more.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("2015-02-15", "2015-02-12"), texts(group(moreList, 0), R.id.tv_date));
    }

    /** Outside the research home a group 8 row opens the incubator details; a post reloads the board. */
    @Test
    public void incubatorDetailsPostReloadsMessages() {
        logIn("13900000002");
        // more(8) with group "1" opens the block list outside the research home, and there a row
        // click leads to incubator details instead of another list.
        NewsMoreActivity block = Robolectric.buildActivity(NewsMoreActivity.class, more(8).putExtra("group", "1")).setup().get();
        ViewGroup list = (ViewGroup) block.findViewById(R.id.fragment_list);
        waitFor(() -> group(list, 0).getCount() > 0);
        group(list, 0).performItemClick(null, 0, 0);
        ResearchIncubatorDetailsActivity details = Robolectric.buildActivity(ResearchIncubatorDetailsActivity.class, next(block)).setup().get();
        ListView messages = (ListView) details.findViewById(R.id.msg_list);
        waitFor(() -> details.findViewById(R.id.tv_title) != null);
        assertEquals("2015年度科研基金申报指南", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        // The message count before posting is the reference: after a successful post the board
        // reloads and must hold exactly one more entry, with the new one first.
        int before = messages.getAdapter().getCount();
        assertTrue(texts(messages, R.id.tv_comment).contains("基金申报截止到什么时候？"));

        ((EditText) details.findViewById(R.id.message_board_et)).setText("可否联合申报？");
        details.findViewById(R.id.commit).performClick();
        waitFor(() -> messages.getAdapter().getCount() == before + 1);
        assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("可否联合申报？", texts(messages, R.id.tv_comment).get(0));
        // The last server message records the post, so its target and source fields are checked.
        JsonNode last = server.data().get("messages").get(server.data().get("messages").size() - 1);
        assertEquals("in15", last.get("targetId").getTextValue());
        assertEquals("2", last.get("messagefrom").getTextValue());
    }

    /** A group 7 row opens the team details with its specialists and board. */
    @Test
    public void teamDetailsShowSpecialists() {
        NewsMoreActivity teams = Robolectric.buildActivity(NewsMoreActivity.class, more(7)).setup().get();
        ViewGroup list = (ViewGroup) teams.findViewById(R.id.fragment_list);
        waitFor(() -> group(list, 0).getCount() > 0);
        group(list, 0).performItemClick(null, 0, 0);
        ResearchTeamDetailsActivity details = Robolectric.buildActivity(ResearchTeamDetailsActivity.class, next(teams)).setup().get();
        ListView specialists = (ListView) details.findViewById(R.id.lv_team);
        // Specialists load with the team article, so a non-empty list shows that the title,
        // description and board are ready to read.
        waitFor(() -> specialists.getAdapter().getCount() > 0);
        assertEquals("心血管介入研究团队", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) details.findViewById(R.id.wv_cotent)).getLastLoadDataWithBaseURL().data.contains("冠心病介入治疗"));
        assertEquals(Arrays.asList("赵立新—主任医师、教授", "孙晓燕—副主任医师"), texts(specialists, R.id.tv_title));
        assertTrue(texts((ListView) details.findViewById(R.id.msg_list), R.id.tv_comment).contains("期待与团队开展合作。"));
    }

    /** A recycled specialist row drops the image of the row it showed before, also one that comes late. */
    @Test
    public void recycledSpecialistRowDropsOldImage() {
        // A plain Activity is enough as the context for the adapter and the request queue.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Specialist> specialists = new ArrayList<Specialist>();
        // The "?recycled" query gives these image URLs their own identity, so their finish events
        // can be told apart from other requests on the queue.
        for (String img : new String[] {"doctor1.png", "none.png"}) {
            specialists.add(new Specialist());
            specialists.get(specialists.size() - 1).setImgurl("http://203.0.113.10:8088/server/img/" + img + "?recycled");
        }
        List<String> done = new ArrayList<String>();
        // Records the URL of every finished request, so the test can wait until both image loads
        // are done, in whatever order they finish.
        RequestQueue.RequestFinishedListener<Object> listener = request -> done.add(request.getUrl());
        RequestQueue queue = RequestManager.getInstance(activity).getRequestQueue();
        queue.addRequestFinishedListener(listener);
        SpecialistAdapter adapter = new SpecialistAdapter(activity, specialists);
        // The row made for item 0 is passed back as convertView for item 1, as a ListView does
        // when it recycles rows. The first image may finish after the row was reused, and the row
        // must still show no drawable.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        waitFor(() -> done.contains(specialists.get(0).getImgurl()) && done.contains(specialists.get(1).getImgurl()));
        // The listener is removed so that it stops collecting from requests made after this test.
        queue.removeRequestFinishedListener(listener);
        assertNull(((ImageView) row.findViewById(R.id.img_team)).getDrawable());
    }

    /**
     * Builds the intent NewsMoreActivity reads: an ArticleGroup with the given number, a fixed
     * name and a color resource.
     */
    private static Intent more(int group) {
        return new Intent().putExtra("articleGroup", new ArticleGroup(group, "分组", R.color.nav_highlight));
    }

    /**
     * Pops the next intent the activity started, so successive calls return the started intents in
     * order.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
