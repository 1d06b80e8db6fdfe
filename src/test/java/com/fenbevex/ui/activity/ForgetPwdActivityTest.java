/*
 * Tests the password reset. Reached from the login screen, it changes the password in the server
 * data. Given bad input, it shows one toast per failed check, in order. It refuses a phone the
 * server does not know and leaves the screen open.
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Toast;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPwdActivityTest extends ServerTestBase {

    @Test
    public void resetChangesThePasswordOnTheServer() {
        // Holds the live server node, so the test can read the new password from it and restore
        // the old one.
        ObjectNode user = null;
        for (JsonNode u : server.data().get("users")) {
            if (u.get("cellphone").getTextValue().equals("13900000002")) {
                user = (ObjectNode) u;
            }
        }
        String old = user.get("password").getTextValue();
        // The finally block puts the old password back, so later tests logging in with this phone
        // still match.
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_forgetpw).performClick();
            ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            fill(activity, "13900000002", "new654321", "new654321");
            activity.findViewById(R.id.btn_query).performClick();
            // The test waits for the activity to finish, which happens after the server's answer
            // has been handled.
            waitFor(activity::isFinishing);
            assertEquals("密码重置成功！", toast());
            assertEquals("new654321", user.get("password").getTextValue());
        } finally {
            user.put("password", old);
        }
    }

    @Test
    public void resetChecksInputsAndRefusesAnUnknownPhone() {
        ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // Each row holds phone, password, confirmation and expected toast. Each row breaks one
        // rule while the earlier checks pass: for example "12345" fails the phone format, and
        // "abc" is under six characters.
        String[][] cases = {
                {"", "abc123", "abc123", "请填写手机号"},
                {"12345", "abc123", "abc123", "手机号不合法"},
                {"13300000000", "", "", "请填写密码"},
                {"13300000000", "abc", "abc", "密码长度不能小于6"},
                {"13300000000", "abc123", "abc124", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            fill(activity, c[0], c[1], c[2]);
            activity.findViewById(R.id.btn_query).performClick();
            // These toasts are asserted right after the click with no waiting, so these checks run
            // before any server call.
            assertEquals(c[3], toast());
        }
        fill(activity, "13300000000", "abc123", "abc123");
        activity.findViewById(R.id.btn_query).performClick();
        // A valid but unknown phone reaches the server, and its refusal arrives later on another
        // thread.
        waitFor(() -> "该手机号尚未注册".equals(toast()));
        assertFalse(activity.isFinishing());
    }

    private static void fill(ForgetPwdActivity activity, String phone, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.editText_phone_number)).setText(phone);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        ((EditText) activity.findViewById(R.id.editText_password_affirm)).setText(confirm);
    }

}
