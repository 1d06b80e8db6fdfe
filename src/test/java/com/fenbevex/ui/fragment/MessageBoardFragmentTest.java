/*
 * Drives the news details screen end to end against the test server. It logs in, opens article 10,
 * recreates the activity, then posts on the message board and replies to that post as a second
 * account. Each step waits for the server round trip, then checks both the visible list row and
 * the last message the server stored. This proves the board sends the right target, sender and
 * reply link. The second test makes the same recreation check on the doctor screen.
 */
package com.fenbevex.ui.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.ui.activity.DoctorInfoActivity;
import com.fenbevex.ui.activity.NewsDetailsActivity;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MessageBoardFragmentTest extends ServerTestBase {

    /** Empty text toasts; a post and a reply to it (row click) are stored by the server and listed; all after the screen is made again (rotation), with one board. */
    @Test
    public void postAndReplyAreStoredAndShown() {
        logIn("13900000002");
        ActivityController<NewsDetailsActivity> controller = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra("id", "10").putExtra("articleType", "3")).setup();
        // Waits for the article body to fill before recreating, so the recreate follows a finished
        // first load. The wait at 34 is needed again because the new activity loads anew.
        waitFor(() -> ((ViewGroup) controller.get().findViewById(R.id.ll_news_details)).getChildCount() > 0);
        NewsDetailsActivity activity = controller.recreate().get();
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.ll_news_details)).getChildCount() > 0);
        assertEquals("合理用药的五个要点", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Exactly one child in mb_area: recreation must not leave a second board beside the
        // restored one.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mb_area)).getChildCount());
        EditText input = activity.findViewById(R.id.message_board_et);
        View commit = activity.findViewById(R.id.commit);
        ListView list = activity.findViewById(R.id.msg_list);

        // Whitespace-only text is rejected on the click itself, so the toast is checked with no
        // wait.
        input.setText("  ");
        commit.performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the text unique per run, so the wait below cannot match an older post
        // already in the server data.
        String post = "合理用药很重要" + System.nanoTime();
        input.setText(post);
        commit.performClick();
        // The newest message is expected at row 0.
        waitFor(() -> list.getAdapter().getCount() > 0 && comment(list, 0).equals(post));
        assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());
        JsonNode posted = last();
        assertEquals("a10", posted.get("targetId").getTextValue());
        // messagefrom follows the logged-in account: "2" here, and "1" after the switch below.
        assertEquals("2", posted.get("messagefrom").getTextValue());

        logIn("13800000001");
        // Clicking a row turns the input into a reply to that row's author, shown in the hint.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("回复 李小梅：", input.getHint().toString());
        String reply = "同意" + System.nanoTime();
        input.setText(reply);
        commit.performClick();
        // The reply row lands at row 0 and reads "回复了…" before the text, so only the end is
        // matched.
        waitFor(() -> comment(list, 0).endsWith(reply));
        assertTrue(comment(list, 0).startsWith("回复了"));
        JsonNode replied = last();
        // replyId links the reply to the stored id of the post, and messageTo is the post's
        // sender.
        assertEquals(posted.get("id"), replied.get("replyId"));
        assertEquals("1", replied.get("messagefrom").getTextValue());
        assertEquals("2", replied.get("messageTo").getTextValue());
    }

    /** The doctor's board is made again with the screen: one board over the doctor's messages. */
    @Test
    public void doctorBoardSurvivesRecreation() {
        logIn("13900000002");
        // recreate() runs straight after setup(), before any wait, so the board is built twice
        // while the first load may still be running.
        DoctorInfoActivity activity = Robolectric.buildActivity(DoctorInfoActivity.class, new Intent().putExtra("id", "1")).setup().recreate().get();
        ListView list = activity.findViewById(R.id.msg_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mb_area)).getChildCount());
    }

    private static String comment(ListView list, int position) {
        // Builds a fresh row view for the position instead of reading an on-screen child, so it
        // works even before the list is laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_comment)).getText().toString();
    }

    private static JsonNode last() {
        // Takes the last stored message as the one the latest commit sent, which holds as long as
        // the server appends in arrival order.
        JsonNode messages = server.data().get("messages");
        return messages.get(messages.size() - 1);
    }
}
