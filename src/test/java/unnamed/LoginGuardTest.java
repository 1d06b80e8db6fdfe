/*
 * Checks that LoginGuard decides at construction whether to run the action. Logged in, it runs the
 * action at once. Logged out, it shows an alert whose positive button opens LoginActivity and
 * never runs the action.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenbevex.ServerTestBase;
import com.fenbevex.ui.activity.LoginActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginGuardTest extends ServerTestBase {

    @Test
    public void guardRunsTheActionOnlyWhenLoggedIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger runs = new AtomicInteger();

        new LoginGuard(runs::incrementAndGet, activity);
        assertEquals(0, runs.get());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work posted by the click has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, runs.get());

        // Clears the recorded dialog, so the null check below sees only what the logged-in call
        // shows.
        ShadowAlertDialog.reset();
        logIn("13900000002");
        new LoginGuard(runs::incrementAndGet, activity);
        assertEquals(1, runs.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
