/*
 * Logs in as a server user and counts that user's type-2 messages, sent or received, straight from
 * the server data. It then checks CommentActivity's header count and one divider row per distinct
 * target. It also checks that a click opens article details only for targets starting with "a".
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.Comment;

import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.MyCommentAdapter;

public class CommentActivityTest extends ServerTestBase {

    @Test
    public void listsCommentsPerTargetAndOpensArticles() {
        logIn("13800000001");
        int count = 0;
        Set<String> targets = new HashSet<String>();
        for (JsonNode m : server.data().get("messages")) {
            // The id "1" matched here has to be the id of the user logged in above.
            if (m.get("type").asText().equals("2") && (m.get("messagefrom").asText().equals("1") || m.get("messageTo").asText().equals("1"))) {
                count++;
                targets.add(m.get("targetId").asText());
            }
        }
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_comment);
        TextView countView = (TextView) activity.findViewById(R.id.tv_comment_num);
        waitFor(() -> countView.getText().length() > 0);
        assertEquals("我的评论 （" + count + "）", countView.getText().toString());
        // one divider after each target's comments
        assertEquals(count + targets.size(), list.getAdapter().getCount());

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Comment comment = (Comment) list.getAdapter().getItem(i);
            list.performItemClick(null, i, 0);
            // A click that starts nothing leaves the next started activity null.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (comment.isDivider() || !comment.getTargetid().startsWith("a")) {
                assertNull(next);
            } else {
                assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
                // The "a" prefix is dropped from the target id, so a12 opens id 12.
                assertEquals(comment.getTargetid().substring(1), next.getStringExtra("id"));
            }
        }
    }
}
