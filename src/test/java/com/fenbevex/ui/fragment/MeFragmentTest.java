/*
 * Checks the Me tab of the main screen against the logged-in user's server record. It covers the
 * profile text, the comment count, the avatar, the disabled footprint entry, logging out, and
 * uploading a camera picture as the avatar. openTab builds the main screen, switches to the tab
 * and waits until its views exist. The upload test puts the user's old image url back in finally,
 * because server.data() is shared.
 */
package com.fenbevex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.ServerTestBase;
import com.fenbevex.ui.activity.CommentActivity;
import com.fenbevex.ui.activity.MainActivity;

import java.time.Duration;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserPrefs;

public class MeFragmentTest extends ServerTestBase {

    private static MainActivity openTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavClick(activity.findViewById(R.id.nav_me));
        waitFor(() -> activity.findViewById(R.id.tv_name) != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUserCommentCountAndServerAvatar() {
        logIn("13800000001");
        // The stored image url is cleared before the tab opens, so any avatar that appears later
        // comes from the server's reply.
        MyApp.getInstance().getUserInfo().setImgurl("");
        MainActivity activity = openTab();
        ImageView avatar = (ImageView) activity.findViewById(R.id.avatar);
        JsonNode user = server.data().get("users").get(0);
        // Views and fields are paired by index. Both the name and the true name views show the
        // record's "name".
        int[] views = {R.id.tv_name, R.id.tv_nikeName, R.id.tv_true_name, R.id.tv_age, R.id.tv_hosptial, R.id.tv_tel};
        String[] fields = {"name", "nickname", "name", "age", "hospital", "cellphone"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(user.get(fields[i]).asText(), text(activity, views[i]));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_hosptial).getVisibility());

        // Counts the server's messages of type "2" sent from or to user "1"; the tab's comment
        // number must equal this.
        int comments = 0;
        for (JsonNode m : server.data().get("messages")) {
            comments += m.get("type").asText().equals("2") && (m.get("messagefrom").asText().equals("1")
                    || m.get("messageTo").asText().equals("1")) ? 1 : 0;
        }
        String expected = String.valueOf(comments);
        waitFor(() -> text(activity, R.id.tv_commentNum).equals(expected));
        // the server's image arrives through Picasso, whose dispatcher batches results 200 ms later
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The drawable is matched by its simple class name only, with each try advancing the
            // looper first.
            return avatar.getDrawable() != null && avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        activity.findViewById(R.id.footprint).performClick();
        // The footprint entry only raises a not-yet-open toast and starts nothing.
        assertEquals("本功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.comment).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsUserAndShowsHome() {
        logIn("13800000001");
        MainActivity activity = openTab();
        activity.findViewById(R.id.loginOut).performClick();
        // Logging out asks for confirmation, so the positive button of the latest alert dialog is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After logout the main screen switches back to the home fragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_area) instanceof MainFragment);
        assertTrue(MyApp.getInstance().isEmptyUser());
        // The stored login result is emptied as well as the in-memory user.
        assertEquals("", UserPrefs.getLoginResult());
    }

    @Test
    public void uploadedAvatarIsHeldByServer() {
        ObjectNode user = (ObjectNode) server.data().get("users").get(1);
        String before = user.get("imgurl").asText();
        try {
            logIn("13900000002");
            MainActivity activity = openTab();
            // This user's hospital row is hidden, unlike the first user's.
            assertEquals(View.GONE, activity.findViewById(R.id.rl_hosptial).getVisibility());
            activity.findViewById(R.id.avatar).performClick();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            // Item 0 of the picker starts an activity for result, which the test treats as the
            // camera.
            shadowOf(picker).clickOnItem(0);
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            // An 8x8 bitmap is returned under the "data" extra as the camera result and is what
            // gets uploaded.
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
            String url = user.get("imgurl").asText();
            // The server now holds an upload url; the url itself is passed as the assertion
            // message.
            assertTrue(url, url.startsWith("http://203.0.113.10:8088/server/img/upload"));
            // The app's in-memory user info takes the same new url.
            assertEquals(url, MyApp.getInstance().getUserInfo().getImgurl());
        } finally {
            user.put("imgurl", before);
        }
    }
}
