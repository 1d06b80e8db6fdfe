// Stand-in for the analytics SDK's process-end call (≈ its MobclickAgent.onKillProcess): logs it.
package unnamed;

import android.content.Context;
import android.util.Log;

public class StatsAgent {

    public static void onKillProcess(Context context) {
        Log.d("StatsAgent", "onKillProcess " + context.getPackageName());
    }
}
