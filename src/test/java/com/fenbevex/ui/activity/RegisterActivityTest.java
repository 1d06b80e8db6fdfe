/*
 * Drives RegisterActivity and RegisterProtocolActivity under Robolectric against the test server
 * data, whose "users" array is searched to confirm what was stored. One test registers a doctor
 * and a normal user with phone numbers unique to the run. Another goes through the validation
 * toasts in the order the activity checks them and ends on a phone that is already registered. The
 * last two cover the agreement page with the agreement present and with it removed. fill sets the
 * four shared fields, so each case replaces the previous values.
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends ServerTestBase {

    @Test
    public void registersADoctorAndAUserOnTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The last eight digits of the current time, zero-padded, give phone numbers that are
        // unlikely to exist yet. A time ending in 00012345 gives the suffix "00012345" and the
        // doctor phone 13600012345.
        String suffix = String.format("%08d", System.currentTimeMillis() % 100000000);

        RegisterActivity doctor = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill(doctor, "张医生", "136" + suffix, "abc123", "abc123");
        ((EditText) doctor.findViewById(R.id.editText_hospital)).setText("市中心医院");
        // Doctor is the default type, so the hospital field is filled. The stored user has type
        // "0" and the hospital and password as entered.
        doctor.findViewById(R.id.btn_query).performClick();
        waitFor(doctor::isFinishing);
        assertEquals("恭喜你注册成功！", toast());
        JsonNode saved = user("136" + suffix);
        assertEquals("0", saved.get("type").getTextValue());
        assertEquals("市中心医院", saved.get("hospital").getTextValue());
        assertEquals("abc123", saved.get("password").getTextValue());

        RegisterActivity normal = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Choosing the normal user hides the hospital row, and the saved type becomes "1".
        normal.findViewById(R.id.radioNormalUser).performClick();
        assertEquals(View.GONE, normal.findViewById(R.id.layout_hosptial).getVisibility());
        fill(normal, "普通用户", "137" + suffix, "abc123", "abc123");
        normal.findViewById(R.id.btn_query).performClick();
        waitFor(normal::isFinishing);
        assertEquals("1", user("137" + suffix).get("type").getTextValue());
    }

    @Test
    public void registerChecksInputsAndRefusesAKnownPhone() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds name, phone, password, confirmation and the expected toast. Each later
        // row corrects the earlier problem, so the rows follow the order of the checks. The last
        // row fails only because the hospital is still empty.
        String[][] cases = {
                {"", "13800000009", "abc123", "abc123", "请填写用户名"},
                {"张三", "", "abc123", "abc123", "请填写手机号"},
                {"张三", "12345", "abc123", "abc123", "手机号不合法"},
                {"张三", "13800000009", "", "", "请填写密码"},
                {"张三", "13800000009", "abc", "abc", "密码长度不能小于6"},
                {"张三", "13800000009", "abc123", "abc123", "请填写完整的用户信息"}};
        for (String[] c : cases) {
            fill(activity, c[0], c[1], c[2], c[3]);
            activity.findViewById(R.id.btn_query).performClick();
            assertEquals(c[4], toast());
        }
        ((EditText) activity.findViewById(R.id.editText_hospital)).setText("市中心医院");
        fill(activity, "张三", "13800000001", "abc123", "abc124");
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("两次输入的密码不一致", toast());
        fill(activity, "张三", "13800000001", "abc123", "abc123");
        activity.findViewById(R.id.box).performClick();
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("请选择已阅读并同意", toast());
        activity.findViewById(R.id.box).performClick();
        activity.findViewById(R.id.btn_query).performClick();
        // This phone is already among the server's users, so registration is refused, the screen
        // stays open and the stored name is unchanged.
        waitFor(() -> "该手机号已经注册过".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals("王建国", user("13800000001").get("name").getTextValue());
    }

    @Test
    public void agreementLinkShowsTheServersAgreement() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.txt_register_protocol).performClick();
        RegisterProtocolActivity protocol = Robolectric.buildActivity(RegisterProtocolActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        WebView web = (WebView) protocol.findViewById(R.id.protocolWebView);
        // The agreement text is fetched, so the WebView is polled until it has loaded data; that
        // data must contain the server's agreement.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
                .contains(server.data().get("system").get("agreement").getTextValue()));
    }

    @Test
    public void agreementMissingOnServerShowsNoCrash() {
        // Removing "agreement" makes the request fail. The test passes if the failure toast
        // appears and the looper idles without a crash, and finally restores the field for other
        // tests.
        ObjectNode system = (ObjectNode) server.data().get("system");
        JsonNode agreement = system.remove("agreement");
        try {
            Robolectric.buildActivity(RegisterProtocolActivity.class).setup();
            waitFor(() -> "请求失败！".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            system.put("agreement", agreement);
        }
    }

    private static void fill(RegisterActivity activity, String name, String phone, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.editText_name)).setText(name);
        ((EditText) activity.findViewById(R.id.editText_phone_number)).setText(phone);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        ((EditText) activity.findViewById(R.id.editText_password_affirm)).setText(confirm);
    }

    /**
     * Scans the server's users by cellphone. Throwing AssertionError keeps a missing user a test
     * failure rather than a null dereference later.
     */
    private static JsonNode user(String cellphone) {
        for (JsonNode user : server.data().get("users")) {
            if (user.get("cellphone").getTextValue().equals(cellphone)) {
                return user;
            }
        }
        throw new AssertionError("no user " + cellphone);
    }

}
