/*
 * Exercises the messages tab of the main screen. The tab holds two child fragments, system notices
 * and the message board, each a titled group with a list. openTab switches to the tab and waits
 * until both groups have loaded. list finds a group's ListView by its title text, and click finds
 * a row by its decrypted message text, so no test relies on row order. The tests check that system
 * rows open a dialog, that board rows start the screen for their target, and that the More screen
 * lists board messages.
 */
package com.fenbevex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.Article;
import com.fenbevex.model.MessageModel;
import com.fenbevex.ui.activity.DoctorInfoActivity;
import com.fenbevex.ui.activity.MainActivity;
import com.fenbevex.ui.activity.MessageMoreActivity;
import com.fenbevex.ui.activity.ResearchIncubatorDetailsActivity;
import com.fenbevex.ui.activity.ResearchTeamDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class InfoFragmentTest extends ServerTestBase {

    /** The messages tab of the user, its two groups loaded. */
    private static Fragment openTab(String cellphone) {
        logIn(cellphone);
        // Logs in first, then uses the shared overload on a freshly built main screen.
        return openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static Fragment openTab(MainActivity activity) {
        activity.onNavClick(activity.findViewById(R.id.nav_msg));
        waitFor(() -> {
            // fragment_area holds whichever tab is shown, so the wait checks that it is the info
            // fragment.
            Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_area);
            // getFragments may be null before the children are added, and list returns null until
            // a group's view exists. Both count as not loaded, so waitFor simply retries.
            return info instanceof InfoFragment && info.getChildFragmentManager().getFragments() != null
                    && loaded(list(info, "系统通知")) && loaded(list(info, "留言板"));
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_area);
    }

    private static ListView list(Fragment group, String title) {
        for (Fragment f : group.getChildFragmentManager().getFragments()) {
            // Child fragments that are null or have no view yet are skipped before their
            // group_title text is compared.
            if (f != null && f.getView() != null && ((TextView) f.getView().findViewById(R.id.group_title)).getText().toString().equals(title)) {
                return (ListView) f.getView().findViewById(R.id.article_list);
            }
        }
        // Returns null when no group has that title; loaded treats null as not loaded.
        return null;
    }

    /** The rows have arrived once the "loading" footer is gone. */
    private static boolean loaded(ListView list) {
        // The loading footer is removed once rows arrive. Requiring a non-zero count as well keeps
        // a list without its footer but without rows from passing.
        return list != null && list.getFooterViewsCount() == 0 && list.getAdapter().getCount() > 0;
    }

    /** Clicks the row showing the given message text and returns its position. */
    private static int click(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on the decrypted content of their MessageModel, which is the text
            // the row shows after its time.
            if (((MessageModel) list.getAdapter().getItem(i)).getDecryptedContent().equals(content)) {
                // A null view is passed, so the list's click listener is given only the position.
                list.performItemClick(null, i, 0);
                return i;
            }
        }
        // Fails the test with the missing text when no row matches.
        throw new AssertionError("no row " + content);
    }

    @Test
    public void tabShowsMessagesAndRowsOpenDialogAndTargets() {
        Fragment info = openTab("13900000002");
        MainActivity activity = (MainActivity) info.getActivity();
        ListView system = list(info, "系统通知");
        ListView board = list(info, "留言板");

        int row = click(system, "您的注册信息已审核通过。");
        View view = system.getAdapter().getView(row, null, system);
        // A system row's title is the time, four spaces, then the content.
        assertEquals("2015-03-02 10:30:00    您的注册信息已审核通过。", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.img_left).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog header is the fixed label, a space, then the message time.
        assertEquals("系统消息 2015-03-02 10:30:00", ((TextView) dialog.findViewById(R.id.group_header)).getText().toString());
        assertEquals("您的注册信息已审核通过。", ((TextView) dialog.findViewById(R.id.msg_content)).getText().toString());
        // The dialog's commit button closes it.
        dialog.findViewById(R.id.commit_btn).performClick();
        assertFalse(dialog.isShowing());

        click(board, "基金申报截止到什么时候？");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResearchIncubatorDetailsActivity.class.getName(), next.getComponent().getClassName());
        // This board message targets the incubator details screen with id "15".
        assertEquals("15", next.getStringExtra("id"));
        click(board, "请问张主任每周几出诊？");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), next.getComponent().getClassName());
        // The next board message opens the doctor info screen with id "1" instead.
        assertEquals("1", next.getStringExtra("id"));
    }

    /** The activity made again (rotation) while the tab shows; the tab opens again. */
    @Test
    public void tabSurvivesRecreation() {
        logIn("13900000002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openTab(controller.get());
        // recreate destroys the activity and builds a new one, and the tab must reach both loaded
        // groups again.
        openTab(controller.recreate().get());
    }

    @Test
    public void moreListsBoardMessagesAndOpensTeam() {
        Fragment info = openTab("13800000001");
        MainActivity activity = (MainActivity) info.getActivity();
        ((View) list(info, "留言板").getParent()).findViewById(R.id.group_more).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The More screen is told which messages to list through messageType, 2 for the board.
        assertEquals(2, intent.getIntExtra("messageType", -1));

        MessageMoreActivity more = Robolectric.buildActivity(MessageMoreActivity.class, intent).setup().get();
        assertEquals("留言板", ((TextView) more.findViewById(R.id.title)).getText().toString());
        ListView board = (ListView) more.findViewById(R.id.article_list);
        waitFor(() -> loaded(board));
        // The group header is hidden on this screen, where only the title names the board.
        assertEquals(View.GONE, more.findViewById(R.id.group_header).getVisibility());
        click(board, "期待与团队开展合作。");
        // The team screen is started after an asynchronous step. peek waits for it without taking
        // the intent.
        waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
        Intent team = shadowOf(more).getNextStartedActivity();
        assertEquals(ResearchTeamDetailsActivity.class.getName(), team.getComponent().getClassName());
        // The article is passed as a serializable extra under the key "artical".
        Article article = (Article) team.getSerializableExtra("artical");
        assertEquals("心血管介入研究团队", article.getArticlename());
    }
}
