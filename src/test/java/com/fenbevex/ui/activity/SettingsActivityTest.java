/*
 * Drives the settings screen and the screens its rows open under Robolectric, and checks them
 * against the data the test server from ServerTestBase holds. Most tests log a user in and click a
 * settings row through open. They build the started screen from the returned intent, then use
 * waitFor until the asynchronous server reply has been applied. Tests that change server data keep
 * the old value and put it back in a finally block, because server.data() is shared with later
 * tests.
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.ServerTestBase;

import java.time.Duration;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends ServerTestBase {

    /** Clicks the settings row of a logged-in user and returns the screen it opens. */
    private static Intent open(int row, Class<?> screen) {
        // The rows act for the second seeded user. That is index 1 in the server's users array,
        // and the feedback test expects userId "2" on what it stores.
        logIn("13900000002");
        // setup() runs create, start and resume, so the row views exist and can be clicked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails at once if the row opens a different screen than the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int switcherImage(SettingsActivity settings) {
        // getCreatedFromResId gives the resource the background drawable was loaded from, so it
        // can be compared with R.drawable ids.
        return shadowOf(settings.findViewById(R.id.switcher_img).getBackground()).getCreatedFromResId();
    }

    @Test
    public void messageSwitchTogglesAndIsKept() {
        // The controller is kept so this first instance can be paused, stopped and destroyed
        // before a fresh one is built.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(R.drawable.settings_msg_on, switcherImage(controller.get()));
        controller.get().findViewById(R.id.msg_switcher).performClick();
        assertEquals(R.drawable.settings_msg_off, switcherImage(controller.get()));
        // A brand-new activity still shows "off", so the switch state is kept outside the
        // destroyed instance's views.
        controller.pause().stop().destroy();
        assertEquals(R.drawable.settings_msg_off, switcherImage(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
    }

    /**
     * Opens account management, checks that the name field starts with the logged-in user's name,
     * then types the new name. It clicks every Button that shares the field's parent, so the save
     * button is found by type, not by id.
     */
    private static EditUserInfoActivity editName(String name) {
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class,
                open(R.id.account_management, EditUserInfoActivity.class)).setup().get();
        TextView nameView = (TextView) activity.findViewById(R.id.edit_name);
        assertEquals(MyApp.getInstance().getUserInfo().getName(), text(nameView));
        nameView.setText(name);
        ViewGroup form = (ViewGroup) nameView.getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button) {
                form.getChildAt(i).performClick();
            }
        }
        return activity;
    }

    @Test
    public void changedNameIsHeldByServer() {
        // This is the user that open logs in, so it is the record the edit must change.
        ObjectNode user = (ObjectNode) server.data().get("users").get(1);
        String before = user.get("name").asText();
        try {
            // The spaces around the name are there to check that the server receives it trimmed.
            EditUserInfoActivity activity = editName(" 李晓梅 ");
            waitFor(() -> "李晓梅".equals(user.get("name").asText()));
            waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("李晓梅", MyApp.getInstance().getUserInfo().getName());
            // Advancing the main looper by one second lets the screen's delayed finish run before
            // isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(activity.isFinishing());
        } finally {
            user.put("name", before);
        }
    }

    @Test
    public void nameMustBeNewNonEmptyAndAtMostEight() {
        String name = server.data().get("users").get(1).get("name").asText();
        // Each case pairs an input with the toast it must raise: blank text, the unchanged name,
        // and a nine-character name, one past the limit of eight.
        String[][] cases = {{"  ", "名字不为空，请重新输入！"}, {name, "与原名字相同，不需要修改！"},
                {"一二三四五六七八九", "姓名长度不能超过8！"}};
        for (String[] c : cases) {
            EditUserInfoActivity activity = editName(c[0]);
            // Only posted main-thread work is run here. The rejection happens before any request
            // is sent, so no network wait is needed.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // The server's name is still the original, which shows the rejected input was never
            // sent.
            assertEquals(name, server.data().get("users").get(1).get("name").asText());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void updateShowsServerVersion() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, open(R.id.update, UpdateActivity.class)).setup().get();
        JsonNode version = server.data().get("system").get("version");
        // The title is a fixed prefix plus the server's version name. Waiting on it also marks the
        // reply as applied for the checks after it.
        waitFor(() -> text(activity.findViewById(R.id.group_title)).equals("新版本： 媛爱 " + version.get("name").asText()));
        assertEquals(version.get("content").asText(),
                shadowOf((WebView) activity.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);
        assertEquals("您已是最新版本！", text(activity.findViewById(R.id.commit_btn)));
    }

    @Test
    public void customerServiceShowsSysInfo() {
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class,
                open(R.id.customer_services, CustomerServiceActivity.class)).setup().get();
        JsonNode info = server.data().get("system").get("sysInfo");
        // Phone, mail, address and homepage all come from the same sysInfo reply, so waiting on
        // the phone is enough before checking the rest.
        waitFor(() -> text(activity.findViewById(R.id.tv_phone)).equals(info.get("supportphone").asText()));
        assertEquals(info.get("supportmail").asText(), text(activity.findViewById(R.id.tv_mail)));
        assertEquals(info.get("companyadd").asText(), text(activity.findViewById(R.id.tv_addr)));
        assertEquals(info.get("companyhomepage").asText(), text(activity.findViewById(R.id.tv_homepage)));
    }

    @Test
    public void failedRequestsCloseTheirProgressDialogs() {
        // The old proxy port is kept so the finally block can restore it for later tests.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            Robolectric.buildActivity(UpdateActivity.class).setup();
            // The latest dialog is the screen's progress dialog; the wait passes once the failed
            // request has closed it.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The second screen shows its own dialog, which becomes the latest one checked by the
            // next wait.
            Robolectric.buildActivity(CustomerServiceActivity.class).setup();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void feedbackNeedsTextAndIsStoredByServer() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, open(R.id.feedback, FeedbackActivity.class)).setup().get();
        JsonNode feedback = server.data().get("feedback");
        // The new entry is expected at index before, appended after the existing ones.
        int before = feedback.size();
        TextView input = (TextView) activity.findViewById(R.id.message_board_et);
        // Blank input is rejected at once on click, so the toast is checked without waiting.
        input.setText("   ");
        activity.findViewById(R.id.commit_btn).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        input.setText(" 希望增加夜间模式 ");
        activity.findViewById(R.id.commit_btn).performClick();
        // Waits until the server has stored the entry and the screen has started finishing.
        waitFor(() -> feedback.size() == before + 1 && activity.isFinishing());
        // The stored content has no surrounding spaces, unlike what was typed.
        assertEquals("希望增加夜间模式", feedback.get(before).get("content").asText());
        assertEquals("2", feedback.get(before).get("userId").asText());
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpLoadsServerText() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, open(R.id.help, HelpActivity.class)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.protocolWebView);
        // The help text is loaded asynchronously, so the check waits until the web view has been
        // given data.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // endsWith is used because only the tail of the loaded page data must be the server's help
        // text.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.endsWith(server.data().get("system").get("help").asText()));
    }
}
