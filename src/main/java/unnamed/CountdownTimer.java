/*
 * Finishes the given activity once the set time has passed. Ticks arrive every second but are
 * ignored, so only the end matters.
 */
package unnamed;

import android.app.Activity;
import android.os.CountDownTimer;

/**
 * 倒计时结束后关闭页面
 */
public class CountdownTimer extends CountDownTimer {

    private Activity activity;

    public CountdownTimer(long millisInFuture, Activity activity) {
        super(millisInFuture, 1000L);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
