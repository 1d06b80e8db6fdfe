/*
 * Tests the doctor lecture room and the screens it leads to against the replacement server's
 * doctors, videos and messages. It covers the paged doctor grid, the class grids and their "more"
 * links, and the video search. It also covers the famous doctors list, doctor info with a posted
 * message, surgery demos, one class's lectures and the BBS doctor screen. Helpers type into a
 * screen's search box, read row texts built through the adapters, and check the class of the next
 * started activity.
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.ui.activity.recordvideo.VideoListActivity;
import com.fenbevex.ui.activity.recordvideo.VideoPlayActivity;

import java.time.Duration;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class LectureRoomTest extends ServerTestBase {

    /** Doctors page, class grids, demos grid; the search opens the video list with the search url. */
    @Test
    public void lectureRoomShowsDoctorsClassesDemosAndSearches() {
        DoctorLectureRoomActivity room = Robolectric.buildActivity(DoctorLectureRoomActivity.class).setup().get();
        ViewPager pager = room.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // With three doctors the pager has a single page.
        assertEquals(1, pager.getAdapter().getCount());
        // The page may not be laid out yet; in that case it is built through the adapter.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        AdapterView<?> doctors = page.findViewById(R.id.gridView);
        assertEquals(3, doctors.getAdapter().getCount());
        View doctor = doctors.getAdapter().getView(1, null, doctors);
        assertEquals("刘芳", text(doctor, R.id.doc_name));
        doctor.findViewById(R.id.doc_layout).performClick();
        // A click on the second doctor passes its id "2".
        assertEquals("2", next(room, DoctorInfoActivity.class).getStringExtra("id"));
        assertEquals(3, ((AdapterView<?>) room.findViewById(R.id.gridViewOperationDemon)).getAdapter().getCount());

        View class2 = room.findViewById(R.id.class02GridView);
        assertEquals("普通妇科", text(class2, R.id.title));
        assertEquals("脑卒中的早期识别", item((AdapterView<?>) class2.findViewById(R.id.lectureClassGridView), 0, R.id.itemText));
        class2.findViewById(R.id.moreView).performClick();
        // The "more" link carries the class's type and title to SpecialistLectureActivity.
        Intent more = next(room, SpecialistLectureActivity.class);
        assertEquals("2", more.getStringExtra("type"));
        assertEquals("普通妇科", more.getStringExtra("title"));

        search(room, "冠");
        Intent found = next(room, VideoListActivity.class);
        // Only the path and the start of the query are checked, not the encoded search data.
        assertTrue(found.getStringExtra("url").contains("/search/firstLevel?jsonData="));
        AdapterView<?> videos = Robolectric.buildActivity(VideoListActivity.class, found).setup().get().findViewById(R.id.listView_video);
        // type 0: the lectures and the surgery demos
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
        assertEquals("冠心病的规范化治疗", item(videos, 0, R.id.itemText));
        assertEquals("冠脉支架植入术演示", item(videos, 1, R.id.itemText));
    }

    /** Four doctors make two pages that turn by themselves until the room is left; each class keeps its own length. */
    @Test
    public void lectureRoomPagesAllDoctorsAndClassVideos() {
        // Duplicating the first doctor and video changes the shared server data for this test
        // only; the finally block removes the copies.
        ArrayNode doctors = (ArrayNode) server.data().get("doctors"), videos = (ArrayNode) server.data().get("videos");
        doctors.add(doctors.get(0));
        videos.add(videos.get(0));
        try {
            ActivityController<DoctorLectureRoomActivity> controller = Robolectric.buildActivity(DoctorLectureRoomActivity.class).setup();
            ViewPager pager = controller.get().findViewById(R.id.viewpager);
            waitFor(() -> pager.getAdapter() != null);
            // Three doctors fill one page, so the fourth starts a second page.
            assertEquals(2, pager.getAdapter().getCount());
            View class1 = controller.get().findViewById(R.id.class01GridView);
            // Class 1's grid counts three, including the added video.
            assertEquals(3, ((AdapterView<?>) class1.findViewById(R.id.lectureClassGridView)).getAdapter().getCount());
            // Within 2.5 s of looper time the pager turns once by itself, from page 0 to page 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(1, pager.getCurrentItem());
            // After the room is destroyed, another 2.5 s leaves the page at 1, so the turning has
            // stopped.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(1, pager.getCurrentItem());
        } finally {
            // Index 3 is the doctor added above, after the server's own three.
            doctors.remove(3);
            videos.remove(videos.size() - 1);
        }
    }

    /** The famous doctors, their name search (searchDoctorUrl); a row opens the doctor's info. */
    @Test
    public void famousDoctorsListSearchesAndOpensDoctor() {
        FamousDocListActivity activity = Robolectric.buildActivity(FamousDocListActivity.class).setup().get();
        AdapterView<?> list = activity.findViewById(R.id.famous_doclist_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        search(activity, "陈");
        list.layout(0, 0, 480, 800); // a layout before the answer finds the rows it was told of
        // Only one of the three doctors matches the name search.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("陈志强", text(row, R.id.doc_name));
        row.findViewById(R.id.doc_layout).performClick();
        assertEquals("3", next(activity, DoctorInfoActivity.class).getStringExtra("id"));
    }

    /** Doctor info; a message posted there is held by the server, then listed on reload. */
    @Test
    public void doctorInfoShowsDoctorAndPostsMessage() {
        // Logged in first, so the message is sent as that user.
        logIn("13900000002");
        DoctorInfoActivity activity = Robolectric.buildActivity(DoctorInfoActivity.class, new Intent().putExtra("id", "2")).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.docInfoName).equals("刘芳"));
        assertEquals("专家简介: 擅长神经内科常见病及疑难病的诊治。", text(root, R.id.docInfoDesc));

        // nanoTime makes the text unique, so the match below finds this run's message.
        String content = "请问何时出诊？" + System.nanoTime();
        ((EditText) activity.findViewById(R.id.message_board_et)).setText(content);
        activity.findViewById(R.id.commit).performClick();
        AdapterView<?> messages = activity.findViewById(R.id.msg_list);
        waitFor(() -> messages.getAdapter().getCount() > 0 && item(messages, 0, R.id.tv_comment).equals(content));
        JsonNode all = server.data().get("messages");
        // The posted message is the server's last one, and its target id is "do" followed by the
        // doctor id.
        assertEquals("do2", all.get(all.size() - 1).get("targetId").getTextValue());
    }

    /** Surgery demos, their search; a demo opens the player. */
    @Test
    public void demoSurgerySearchesAndPlays() {
        DemoSurgeryActivity activity = Robolectric.buildActivity(DemoSurgeryActivity.class).setup().get();
        AdapterView<?> grid = activity.findViewById(R.id.demoSurgeryListView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        search(activity, "膝关节");
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The row's own click listener is used rather than an item click.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent play = next(activity, VideoPlayActivity.class);
        assertEquals("膝关节置换术演示", play.getStringExtra("name"));
        assertEquals("http://203.0.113.10:8088/server/img/video3.png", play.getStringExtra("url"));
    }

    /** The lectures of the class in the extras, and their search. */
    @Test
    public void specialistLecturesShowClassAndSearch() {
        // The class comes only from the extras: type "3" and its title.
        Intent intent = new Intent().putExtra("type", "3").putExtra("title", "妇科内分泌及生殖");
        SpecialistLectureActivity activity = Robolectric.buildActivity(SpecialistLectureActivity.class, intent).setup().get();
        assertEquals("妇科内分泌及生殖", text(activity.getWindow().getDecorView(), R.id.title));
        AdapterView<?> grid = activity.findViewById(R.id.listView_video);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("肺癌的靶向治疗", item(grid, 0, R.id.itemText));
        search(activity, "哮喘");
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("儿童哮喘的规范管理", item(grid, 0, R.id.itemText));
    }

    /** The BBS doctor screen loads its main page; its set button opens the settings. */
    @Test
    public void bbsDoctorScreenLoadsAndOpensSettings() {
        BBSDoctorActivity activity = Robolectric.buildActivity(BBSDoctorActivity.class).setup().get();
        assertEquals("医生论坛", text(activity.getWindow().getDecorView(), R.id.title));
        // The main page counts as loaded once a log line under tag "dsc" contains a "tops" key.
        waitFor(() -> ShadowLog.getLogsForTag("dsc").stream().anyMatch(l -> l.msg.contains("\"tops\"")));
        activity.findViewById(R.id.set_btn).performClick();
        next(activity, SettingsActivity.class);
    }

    private static void search(Activity activity, String query) {
        // Each screen includes a searchBox holding both the text field and the search button.
        View searchBox = activity.findViewById(R.id.searchBox);
        ((EditText) searchBox.findViewById(R.id.search_editTxt)).setText(query);
        searchBox.findViewById(R.id.searchVideo).performClick();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Throws a NullPointerException if no activity was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String item(AdapterView<?> list, int position, int id) {
        // Rows are built fresh by the adapter rather than read from the screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }
}
