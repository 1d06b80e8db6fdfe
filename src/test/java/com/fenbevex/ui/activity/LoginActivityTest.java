/*
 * Drives LoginActivity under Robolectric against the server data from ServerTestBase, covering a
 * successful login with auto-login, the input checks, a refused password, and the WeChat callback
 * screen closing at once. The first test runs three stages that must go in order: the login, then
 * the favourite sync into the local FavoriteDao, then a fresh LoginActivity that prefills the
 * account and finishes on its own from the login stored by the first stage.
 */
package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Toast;

import com.dorrolor.www.R;
import com.dorrolor.www.wxapi.WXEntryActivity;
import com.fenbevex.MyApp;
import com.fenbevex.ServerTestBase;
import com.fenbevex.database.FavoriteDao;
import com.fenbevex.model.Favorite;

import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.UserPrefs;

public class LoginActivityTest extends ServerTestBase {

    @Test
    public void loginStoresUserSyncsFavouritesAndLogsInByItselfNextTime() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtTxt_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edtTxt_pwd)).setText("123456");
        // Ticking auto-login before pressing login is what lets the second LoginActivity further
        // down finish without any input.
        login.findViewById(R.id.chk_autologin).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously, and the activity finishing is the sign that the user
        // info has been stored.
        waitFor(login::isFinishing);
        assertEquals("王建国", MyApp.getInstance().getUserInfo().getName());
        assertTrue(UserPrefs.getLoginResult().contains("\"cellphone\":\"13800000001\""));

        // The expected favourite ids are built from the server data for user "1", so the check
        // follows whatever favourites that data holds rather than a fixed list.
        Set<String> expected = new HashSet<String>();
        for (JsonNode f : server.data().get("favourites")) {
            if (f.get("userId").asText().equals("1")) {
                expected.add(f.get("favId").getTextValue());
            }
        }
        FavoriteDao dao = MyApp.getInstance().getDaoSession(login.getApplicationContext()).getFavoriteDao();
        // Favourites are synced after login, so the DAO is polled until its set of ids for user
        // "1" equals the server's exactly; a missing or an extra row keeps the condition false.
        waitFor(() -> {
            Set<String> stored = new HashSet<String>();
            for (Favorite f : dao.queryBuilder().where(FavoriteDao.Properties.userId.eq("1")).list()) {
                stored.add(f.getFavId());
            }
            return stored.equals(expected);
        });

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.edtTxt_account)).getText().toString());
        // On the second launch the account field is already filled from the saved login, and the
        // screen closes by itself.
        waitFor(again::isFinishing);
    }

    @Test
    public void loginChecksInputsAndRefusesAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.edtTxt_account);
        account.setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        // These checks run before any request: a five-digit account gives the phone-format toast,
        // then a valid phone with an empty password gives the password toast.
        assertEquals("请输入正确的手机号", toast());
        account.setText("13800000001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", toast());
        ((EditText) login.findViewById(R.id.edtTxt_pwd)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password needs a server round trip, so the toast is waited for rather than
        // read at once; afterwards the screen stays open and no user is set.
        waitFor(() -> "请检查手机或密码是否正确".equals(toast()));
        assertFalse(login.isFinishing());
        assertTrue(MyApp.getInstance().isEmptyUser());
    }

    @Test
    public void weChatCallbackFinishesAtOnce() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

}
