/*
 * Settings screen with a message switch and entries that open other screens. The switch state
 * lives in the private preferences file "soga_settings". It is read in onCreate with a default of
 * on, flipped in memory by clicks and written back in onPause. onClick dispatches on the clicked
 * view's id.
 */
package com.fenbevex.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.umeng.update.UmengUpdateAgent;

public class SettingsActivity extends BaseActivity {

    /**
     * Preference key under which the switch's boolean is stored.
     */
    private static String prefKey = "msg_switcher_state";

    private ImageView switcherImage;

    /**
     * In-memory switch state, persisted only when the activity pauses.
     */
    private boolean switcherOn;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before loadSwitcherState runs below.
        prefs = getSharedPreferences("soga_settings", Context.MODE_PRIVATE);
        setContentView(R.layout.settings);

        switcherOn = loadSwitcherState();

        // Called after switcherOn is loaded, because updateSwitcherImage reads it.
        initViews();

        setupDefaultTitleBar(getResources().getString(R.string.action_settings), false, true);
    }

    private void initViews() {
        switcherImage = (ImageView) findViewById(R.id.switcher_img);
        updateSwitcherImage();
    }

    public void onClick(View view) {
        // Stays null for every case except account management, which passes the user's name.
        Bundle data = null;
        switch (view.getId()) {
            case R.id.account_management:
                data = new Bundle();
                data.putString("name", MyApp.getInstance().getUserInfo().getName());
                openActivity(EditUserInfoActivity.class, data);
                break;
            case R.id.msg_switcher:
                // Changes only the in-memory state and the image; onPause saves it.
                switcherOn = !switcherOn;
                updateSwitcherImage();
                break;
            case R.id.collection:
                openActivity(CollectionActivity.class, data);
                break;
            case R.id.update:
                openActivity(UpdateActivity.class, data);
                // Opens the update screen and also starts the update agent's check with this
                // activity.
                UmengUpdateAgent.update(SettingsActivity.this);
                break;
            case R.id.feedback:
                openActivity(FeedbackActivity.class, data);
                break;
            case R.id.customer_services:
                openActivity(CustomerServiceActivity.class, data);
                break;
            case R.id.help:
                openActivity(HelpActivity.class, data);
                break;
        }
    }

    private void updateSwitcherImage() {
        switcherImage.setBackgroundResource(switcherOn ? R.drawable.settings_msg_on : R.drawable.settings_msg_off);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveSwitcherState(switcherOn);
    }

    private boolean loadSwitcherState() {
        // The default of true means the switch shows as on until a value has been saved.
        return prefs.getBoolean(prefKey, true);
    }

    private void saveSwitcherState(boolean on) {
        // commit writes synchronously and returns whether it succeeded.
        prefs.edit().putBoolean(prefKey, on).commit();
    }

    private void logVersionInfo() {

        String packageName = getPackageName();
        getSignatureHash(packageName);
        PackageManager manager = getPackageManager();
        String info = null;
        try {
            // The package info is fetched once for the version name and again for the version
            // code.
            info = "当前v" + manager.getPackageInfo(packageName, 0).versionName + ";  "
                    + manager.getPackageInfo(packageName, 0).versionCode;

            Log.i("dsc", info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private int getSignatureHash(String packageName) {
        int signatureHash = 0;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Hash of the first signing certificate; any exception leaves the result at 0.
            signatureHash = pInfo.signatures[0].hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureHash;
    }
}
