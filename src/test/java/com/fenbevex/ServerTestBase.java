/*
 * Shared base for the app's Robolectric tests. It starts one replacement server per JVM and routes
 * the app's HTTP through it with proxy properties. It also gives helpers to log in as one of the
 * server's users, read the text of the app's custom toast, and pump the main looper until a
 * condition holds.
 */
package com.fenbevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolor.www.R;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import unnamed.UserPrefs;

/**
 * Runs the app under Robolectric against an in-process replacement server, reached through the JVM
 * proxy setting as the app's own URLs name another host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static ReplacementServer server;

    /** One server for the run: the update check reads its address once. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Static guard: later test classes in the same JVM reuse the first server and its
        // properties.
        if (server != null) {
            return;
        }
        server = ReplacementServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The update check is sent straight to the local server instead of through the proxy.
        System.setProperty("update.urls", "http://127.0.0.1:" + server.getPort() + "/appserver/update");
    }

    /** Logs in as the app does after a good login answer: the stored result and the cached user. */
    protected static void logIn(String cellphone) {
        for (JsonNode user : server.data().get("users")) {
            if (user.get("cellphone").getTextValue().equals(cellphone)) {
                // Wraps the user's own JSON in the login answer shape, so the stored result and
                // the cached user match what a real login gives.
                String result = "{\"retCode\":\"200\",\"Data\":" + user + "}";
                UserPrefs.setLoginResult(result);
                MyApp.getInstance().cacheUserInfo(result);
            }
        }
    }

    /** The text of the latest toast: the app's toasts (ToastUtils) carry it in their own view. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                // Boolean.TRUE.equals treats a null result as "not yet".
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The condition is checked before the deadline, so a success at the last check
                // still passes.
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an Error, which passes through this catch unchanged. Only the
            // condition's exceptions and an interrupted sleep are wrapped here.
            throw new AssertionError(e);
        }
    }
}
