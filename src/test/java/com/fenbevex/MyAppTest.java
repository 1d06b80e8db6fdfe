/*
 * Checks MyApp's stored-login cycle. With nothing stored, loading gives an EmptyUserInfo. A stored
 * login answer with auto-login set gives that user and marks the app logged in. clearUserInfo
 * wipes both the stored answer and the flag.
 */
package com.fenbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenbevex.model.EmptyUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.UserPrefs;

public class MyAppTest extends ServerTestBase {

    @Test
    public void storedLoginIsLoadedAndClearedWithTheAutoLoginFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApp app = MyApp.getInstance();
        assertTrue(app.loadUserInfo(activity) instanceof EmptyUserInfo);

        // The stored answer has the login shape: retCode 200, with the user object under Data.
        UserPrefs.setLoginResult("{\"retCode\":\"200\",\"Data\":{\"id\":\"2\",\"name\":\"李小梅\",\"type\":\"1\"}}");
        UserPrefs.setAutoLogin(true);
        assertEquals("李小梅", app.loadUserInfo(activity).getName());
        assertTrue(app.loggedIn);
        assertFalse(app.isEmptyUser());

        app.clearUserInfo();
        assertTrue(app.isEmptyUser());
        assertFalse(UserPrefs.isAutoLogin());
        // After clearing, the stored result is an empty string rather than absent.
        assertEquals("", UserPrefs.getLoginResult());
        assertTrue(app.loadUserInfo(activity) instanceof EmptyUserInfo);
    }
}
