/*
 * Feeds MyCommentAdapter a mixed list of comments, another person's reply and divider entries made
 * with createDiv, then reads each row by view id. It checks the title format and the decoded
 * content of each row. It also checks which rows show the comment icon and the date, which depend
 * on where a row sits relative to the dividers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.Comment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyCommentAdapterTest extends ServerTestBase {

    private static Comment comment(String name, String title, String content, String replyid, String time) {
        Comment c = new Comment();
        c.setName(name);
        c.setTitle(title);
        // Content is stored hex-encoded, so the adapter must decode it for display.
        c.setContent(CodecUtil.encode(content));
        c.setReplyid(replyid);
        c.setTime(time);
        return c;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowOwnCommentsRepliesAndDividers() {
        Comment own = comment("李小梅", "张明华", "请问出诊时间？", "0", "2015-03-05 08:12:00");
        Comment reply = comment("王建国", "张明华", "周二上午。", "3", "2015-03-05 12:40:00");
        // Empty time, so the divider made from this comment (row 3) keeps its date invisible.
        Comment second = comment("李小梅", "张明华", "谢谢！", "0", "");
        MyCommentAdapter adapter = new MyCommentAdapter(RuntimeEnvironment.getApplication(), "2");
        adapter.setComments(Arrays.asList(own, reply, second, second.createDiv(), own, own.createDiv()));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View first = adapter.getView(0, null, parent);
        assertEquals("李小梅:张明华", text(first, R.id.tv_title));
        assertEquals("请问出诊时间？", text(first, R.id.tv_comment));
        assertEquals(View.VISIBLE, first.findViewById(R.id.comment_img).getVisibility());
        View others = adapter.getView(1, null, parent);
        // The reply row reads sender:回复你 in place of the title, while the own row above reads
        // name:title.
        assertEquals("王建国:回复你", text(others, R.id.tv_title));
        assertEquals("周二上午。", text(others, R.id.tv_comment));
        // only the first comment after a divider shows the icon
        assertEquals(View.INVISIBLE, adapter.getView(2, null, parent).findViewById(R.id.comment_img).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(3, null, parent).findViewById(R.id.tv_date).getVisibility());
        // Row 4 is the first comment after the divider at row 3, so the icon shows again.
        assertEquals(View.VISIBLE, adapter.getView(4, null, parent).findViewById(R.id.comment_img).getVisibility());
        View divider = adapter.getView(5, null, parent);
        // A divider made from a comment that has a time shows that comment's time.
        assertEquals("2015-03-05 08:12:00", text(divider, R.id.tv_date));
        assertEquals(View.VISIBLE, divider.findViewById(R.id.tv_date).getVisibility());
    }
}
