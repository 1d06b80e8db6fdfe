/*
 * Screen that only shows the live-video layout under the default title bar and sends the settings
 * button to SettingsActivity; it loads no data itself.
 */
package com.fenbevex.ui.activity.recordvideo;

import android.os.Bundle;

import com.dorrolor.www.R;
import com.fenbevex.ui.activity.BaseActivity;
import com.fenbevex.ui.activity.SettingsActivity;

public class LiveVideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_video_activity);
		setupDefaultTitleBar(getResources().getString(R.string.redio_title), false, true);
	}


	@Override
	protected void onSetButtonClick() {
		super.onSetButtonClick();
		openActivity(SettingsActivity.class, null);
	}
}
