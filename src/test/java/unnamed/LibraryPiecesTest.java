/*
 * Drives adapters, widgets and helpers directly rather than through app screens. Adapter rows are
 * built with getView on a throwaway parent and read back by view id. Widgets are drawn into
 * bitmaps or fed synthetic touches, and network pieces are polled with waitFor until the test
 * server answers. message() builds message JSON with hex-encoded content, the form the reply
 * adapter decodes.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.FootprintData;
import com.fenbevex.model.MessageModel;
import com.fenbevex.ui.activity.LoginActivity;
import com.fenbevex.ui.fragment.MessageDialogFragment;
import com.fenbevex.ui.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.type.TypeFactory;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Adapter rows, and the library pieces nothing in the app calls yet. */
public class LibraryPiecesTest extends ServerTestBase {

    /** Floors count from the end; a reply names the floor it answers unless that message is missing; replies are indented. */
    @Test
    public void commentReplyRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The messages are ids 4, 3 and 2 in list order. Id 4 replies to 2, and id 3 replies to
        // 99, which is not in the list. Id 2 is a plain comment (replyId "0") whose content holds
        // HTML tags.
        String json = "[" + message("4", "2", "谢谢") + "," + message("3", "99", "孤立回复") + "," + message("2", "0", "<b>提问</b>") + "]";
        List<MessageModel> messages = JsonMapper.getMapper().readValue(json, TypeFactory.collectionType(List.class, MessageModel.class));
        CommentReplyAdapter adapter = new CommentReplyAdapter(activity, messages);
        FrameLayout parent = new FrameLayout(activity);
        // Floors count from the end of the list: position 2 (id 2) is floor 1 and position 0 (id
        // 4) is floor 3. The reply names floor 1 because its replyId 2 sits there.
        View reply = adapter.getView(0, null, parent), comment = adapter.getView(2, null, parent);
        assertEquals("回复了1楼: 谢谢", text(reply, R.id.tv_comment));
        assertEquals("3楼", text(reply, R.id.tv_floor));
        // Its target id 99 is absent, so the row shows the bare text with no "回复了" prefix.
        assertEquals("孤立回复", text(adapter.getView(1, null, parent), R.id.tv_comment));
        // The <b> tags are rendered, not shown as raw markup, so the plain text is just "提问".
        assertEquals("提问", text(comment, R.id.tv_comment));
        assertEquals("1楼", text(comment, R.id.tv_floor));
        assertTrue(reply.getPaddingLeft() > comment.getPaddingLeft());
    }

    /** CircleImageView made in code draws its image in a circle; a drawable without a size (a shape) is taken. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleImageViewMadeInCode() {
        // NATIVE graphics mode makes the draw calls below fill real pixels, so colours can be read
        // back.
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication());
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setImageBitmap(image);
        // The view is 20x20 with a 10x10 image. The centre pixel (10,10) must be the image colour
        // and the corner (0,0) must stay 0 (transparent), outside the circle.
        view.layout(0, 0, 20, 20);
        Bitmap shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(10, 10));
        assertEquals(0, shown.getPixel(0, 0));

        // A GradientDrawable with no size set reports an intrinsic size of -1, which the view must
        // still accept and draw across the circle.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLUE);
        view.setImageDrawable(shape);
        view.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(10, 10));
    }

    /** Footprints as a timeline: a date only where it changes, the top cap first, the bottom cap last. */
    @Test
    public void footprintRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FootprintData> footprints = new ArrayList<FootprintData>();
        // Two entries on 03-12, then one on 03-10, so the date shows only on the first row of each
        // date.
        for (String date : new String[]{"2015-03-12", "2015-03-12", "2015-03-10"}) {
            FootprintData data = new FootprintData();
            data.setDate(date);
            data.setType("视频");
            data.setTitle("开幕式");
            footprints.add(data);
        }
        FootprintAdapter adapter = new FootprintAdapter(activity, footprints);
        int v = View.VISIBLE, g = View.GONE;
        // Columns are date, top cap and bottom cap. Row 0 shows its date and the top cap, and row
        // 1 repeats the date and shows none. Row 2 starts a new date and carries the bottom cap.
        int[][] expected = {{v, v, g}, {g, g, g}, {v, g, v}};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, new FrameLayout(activity));
            assertArrayEquals(expected[i], new int[]{row.findViewById(R.id.tv_date).getVisibility(),
                    row.findViewById(R.id.tv_top).getVisibility(), row.findViewById(R.id.tv_bottom).getVisibility()});
            // Content combines type and title as 【type】title.
            assertEquals("【视频】开幕式", text(row, R.id.tv_content));
            if (expected[i][0] == v) assertEquals(footprints.get(i).getDate(), text(row, R.id.tv_date));
        }
    }

    /** MessageDialogFragment shows title and message, also once the activity is made again (rotation); redirectToLogin opens the login and closes the caller. */
    @Test
    public void messageDialogAndRedirectToLogin() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        DialogFragment dialog = new MessageDialogFragment("系统消息", "您的注册信息已审核通过。");
        dialog.show(controller.get().getSupportFragmentManager(), "message");
        // show() only queues a transaction. Running it now makes getDialog() usable on the first
        // pass.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        for (int i = 0; i < 2; i++) {
            // On the second pass the restored fragment is found by its tag in the new activity.
            // Its dialog must show the same title and message again.
            if (i == 1) dialog = (DialogFragment) controller.recreate().get().getSupportFragmentManager().findFragmentByTag("message");
            assertTrue(dialog.getDialog().isShowing());
            assertEquals("系统消息", ((TextView) dialog.getDialog().findViewById(R.id.group_header)).getText().toString());
            assertEquals("您的注册信息已审核通过。", ((TextView) dialog.getDialog().findViewById(R.id.msg_content)).getText().toString());
        }
        FragmentActivity activity = controller.get();

        MyApp.getInstance().redirectToLogin(activity);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** HtmlImageGetter2 sizes its placeholder to the image; StringResponseListener passes the body; LogUtils logs. */
    @Test
    public void imageGetterResponseListenerAndLog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The drawable is returned before the image loads, so waitFor polls until its bounds get a
        // width.
        Drawable image = new HtmlImageGetter2(new TextView(activity), activity)
                .getDrawable("http://127.0.0.1:" + server.getPort() + "/server/img/news1.png");
        waitFor(() -> image.getBounds().width() > 0);

        String[] body = new String[1];
        RequestManager.getInstance(activity).getRequestQueue().add(new StringRequest(
                "http://203.0.113.10:8088/appserver/system/tops", new StringResponseListener() {
                    @Override
                    public void onStringResponse(String responseStr) {
                        body[0] = responseStr;
                    }
                }, null));
        // The listener hands over the body still in the wrapped wire form, and ResponseDealer
        // unwraps it to data that must contain a tops field.
        waitFor(() -> body[0] != null && ResponseDealer.dealResponse(activity, body[0]).contains("\"tops\""));

        LogUtils.logTrace("足迹");
        // logTrace is expected to write at INFO under the tag "dsc". The last entry for that tag
        // is read, since earlier ones may exist.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("dsc");
        assertEquals(Log.INFO, logs.get(logs.size() - 1).type);
        assertEquals("足迹", logs.get(logs.size() - 1).msg);
    }

    /** The login inputs: typing in the focused input shows the clear icon; touching it clears the text. */
    @Test
    public void clearEditTextClearsLoginInput() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = activity.findViewById(R.id.edtTxt_account);
        // Focus is taken first, because the icon is checked only for the focused input.
        account.requestFocus();
        account.setText("13800000001");
        assertNotNull(account.getCompoundDrawables()[2]);
        // x is one pixel inside the right edge of the icon, which lies just left of the plain
        // right padding.
        float x = account.getWidth() - account.getPaddingRight() - 1;
        // A lone ACTION_UP inside the icon is enough to clear, with no DOWN sent.
        account.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals("", account.getText().toString());
        // Emptying the text removes the icon again.
        assertNull(account.getCompoundDrawables()[2]);
    }

    private static String message(String id, String replyId, String content) {
        // sendname and sendimg are fixed. Only content goes through CodecUtil.encode, since the
        // adapter expects it hex-encoded.
        return "{\"id\":\"" + id + "\",\"replyId\":\"" + replyId + "\",\"sendname\":\"王建国\",\"sendimg\":\"\",\"content\":\""
                + CodecUtil.encode(content) + "\"}";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
