/*
 * Hosts four bottom-navigation tabs in the fragment_area container. onNavClick maps the clicked
 * view to a tab constant. selectTab then resets the icons, picks or lazily creates that tab's
 * fragment and commits a replace. The home tab fills the screen with the title bar hidden; the
 * other tabs restore the title bar. The info, collection and me tabs, and the settings button, do
 * their work inside a LoginGuard callback, so they switch only when onLoggedIn runs. Fragments are
 * created once and reused, and currentFragment records the tab fragment in use so clicks can be
 * forwarded to it.
 */
package com.fenbevex.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.ui.fragment.CollectionFragment;
import com.fenbevex.ui.fragment.InfoFragment;
import com.fenbevex.ui.fragment.MainFragment;
import com.fenbevex.ui.fragment.MeFragment;
import com.umeng.update.UmengUpdateAgent;

import unnamed.AppSetup;
import unnamed.LoginGuard;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * These are the values selectTab switches on. Any other value only resets the icons and begins
	 * a transaction that is never committed.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_INFO = 1;
	public static final int TAB_COLLECTION = 2;
	public static final int TAB_ME = 3;

	private FragmentManager fragmentManager;
	private View navHome;
	private View navMsg;
	private View navCollection;
	private View navMe;
	private TextView tvHome;
	private TextView tvInfo;
	private TextView tvCollection;
	private TextView tvMe;
	private ImageView imgHome, imgMsg, imgCollection, imgMe;

	/**
	 * Set only by selectTab, not by initViews or replaceFragment, so it stays null until a tab is
	 * chosen through selectTab.
	 */
	private Fragment currentFragment;
	/**
	 * Each tab fragment is built on first use and kept, so switching back reuses the same
	 * instance.
	 */
	private MainFragment mainFragment;
	private InfoFragment infoFragment;
	private CollectionFragment collectionFragment;
	private MeFragment meFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		MyApp.getInstance().addActivity(this);
		// 配置友盟自动更新，非Wi-Fi网络下也检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// Must be assigned before initViews, which commits the starting fragment.
		fragmentManager = getSupportFragmentManager();

		initViews();
	}

	private void initViews() {
		navHome = findViewById(R.id.nav_home);
		navMsg = findViewById(R.id.nav_msg);
		navCollection = findViewById(R.id.nav_collection);
		navMe = findViewById(R.id.nav_me);
		tvHome = (TextView) findViewById(R.id.tv_home);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvCollection = (TextView) findViewById(R.id.tv_collection);
		tvMe = (TextView) findViewById(R.id.tv_me);
		imgHome = (ImageView) findViewById(R.id.img_home);
		imgMsg = (ImageView) findViewById(R.id.img_msg);
		imgCollection = (ImageView) findViewById(R.id.img_collection);
		imgMe = (ImageView) findViewById(R.id.img_me);
		// The home tab is the start-up state. Its icon is marked selected and MainFragment
		// replaces the container directly, without going through selectTab.
		imgHome.setImageResource(R.drawable.navhome_selected);
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		mainFragment = new MainFragment(this);
		transaction.replace(R.id.fragment_area, mainFragment);
		transaction.commit();
		layoutFragmentFullScreen();
	}

	private void setNavHighlight(TextView text) {
		text.setTextColor(getResources().getColor(R.color.nav_highlight));
	}

	private void setNavNormal(TextView text) {
		text.setTextColor(getResources().getColor(R.color.nav_normal));
	}

	private void resetNavBackgrounds() {
		navHome.setBackgroundResource(io.vov.vitamio.R.color.transparent);
		navMsg.setBackgroundResource(io.vov.vitamio.R.color.transparent);
		navCollection.setBackgroundResource(io.vov.vitamio.R.color.transparent);
		navMe.setBackgroundResource(io.vov.vitamio.R.color.transparent);
	}

	private void resetNavIcons() {
		imgHome.setImageResource(R.drawable.navhome);
		imgMsg.setImageResource(R.drawable.info);
		imgCollection.setImageResource(R.drawable.collect);
		imgMe.setImageResource(R.drawable.me);
	}

	private void resetNavTexts() {
		setNavNormal(tvHome);
		setNavNormal(tvInfo);
		setNavNormal(tvCollection);
		setNavNormal(tvMe);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentFragment != null) {
			currentFragment.onPause();
		}
	}

	/**
	 * Pins the container to the parent top and hides the title bar, giving the home fragment the
	 * full height.
	 */
	private void layoutFragmentFullScreen() {
		RelativeLayout.LayoutParams fragParam = (RelativeLayout.LayoutParams) findViewById(
				R.id.fragment_area).getLayoutParams();
		fragParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		setTitleBarVisibility(View.GONE);
	}

	private void layoutFragmentAboveNav() {
		RelativeLayout.LayoutParams fragParam = (RelativeLayout.LayoutParams) findViewById(
				R.id.fragment_area).getLayoutParams();
		// A rule value of 0 removes ALIGN_PARENT_TOP, so the container returns to its layout-file
		// placement while the title bar is shown.
		fragParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		setTitleBarVisibility(View.VISIBLE);
	}

	public void selectTab(int tab) {
		// All icons are reset first. For guarded tabs the selected icon is set only inside the
		// callback, so if onLoggedIn never runs, no icon stays highlighted.
		resetNavIcons();
		// The transaction is begun here and captured by the callbacks. It is committed only if the
		// chosen branch actually runs, which for guarded tabs means only after onLoggedIn.
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		switch (tab) {
		case TAB_HOME:
			imgHome.setImageResource(R.drawable.navhome_selected);
			if (mainFragment == null) {
				mainFragment = new MainFragment(this);
			}
			currentFragment = mainFragment;
			layoutFragmentFullScreen();
			transaction.replace(R.id.fragment_area, currentFragment);
			transaction.commit();
			break;
		case TAB_INFO:
			// LoginGuard decides whether onLoggedIn runs, and every screen change for this tab
			// sits inside that callback.
			new LoginGuard(new LoginGuard.LoginCallback() {

				@Override
				public void onLoggedIn() {
					imgMsg.setImageResource(R.drawable.info_selected);
					if (infoFragment == null) {
						infoFragment = new InfoFragment(MainActivity.this);
					}
					currentFragment = infoFragment;
					layoutFragmentAboveNav();
					transaction.replace(R.id.fragment_area, currentFragment);
					transaction.commit();
				}
			}, MainActivity.this);

			break;
		case TAB_COLLECTION:
			new LoginGuard(new LoginGuard.LoginCallback() {

				@Override
				public void onLoggedIn() {
					imgCollection.setImageResource(R.drawable.collect_selected);
					if (collectionFragment == null) {
						collectionFragment = new CollectionFragment(
								MainActivity.this, false);
					}
					currentFragment = collectionFragment;
					layoutFragmentAboveNav();
					transaction.replace(R.id.fragment_area, currentFragment);
					transaction.commit();
				}
			}, MainActivity.this);

			break;
		case TAB_ME:
			new LoginGuard(new LoginGuard.LoginCallback() {

				@Override
				public void onLoggedIn() {
					imgMe.setImageResource(R.drawable.me_selected);
					if (meFragment == null) {
						meFragment = new MeFragment(MainActivity.this);
					}
					currentFragment = meFragment;
					layoutFragmentAboveNav();
					transaction.replace(R.id.fragment_area, currentFragment);
					transaction.commit();
				}
			}, MainActivity.this);

			break;
		default:
			break;
		}
	}

	/**
	 * 导航点击响应
	 */
	public void onNavClick(View v) {
		// Any id not listed, including nav_home, falls through to TAB_HOME.
		int tab = TAB_HOME;
		switch (v.getId()) {
		case R.id.nav_msg:
			tab = TAB_INFO;
			break;
		case R.id.nav_collection:
			tab = TAB_COLLECTION;
			break;
		case R.id.nav_me:
			tab = TAB_ME;
			break;
		default:
			break;
		}
		selectTab(tab);
	}

	/**
	 * Swaps in any fragment without touching currentFragment or the nav icons. onMeFrgClick and
	 * the highlighted tab therefore still follow the previous selection.
	 */
	public void replaceFragment(BaseFragment fragment) {
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.fragment_area, fragment);
		transaction.commit();
	}

	/**
	 * 个人中心点击逻辑处理
	 */
	public void onMeFrgClick(View v) {
		// Clicks from the me layout are forwarded only while MeFragment is the current fragment;
		// otherwise they are dropped.
		if (currentFragment instanceof MeFragment && navMe != null) {
			((MeFragment) currentFragment).onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. Of the successful ones, only the avatar request
		// is handled, and only once the me fragment exists.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case MeFragment.AVATAR_REQUEST_CODE:
			if (meFragment != null) {
				meFragment.uploadAvatar(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSetButtonClick() {
		// Settings opens only through the same login check used by the guarded tabs.
		new LoginGuard(new LoginGuard.LoginCallback() {

			@Override
			public void onLoggedIn() {
				openActivity(SettingsActivity.class, null);
			}

		}, this);
	}

	private void showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Confirming finishes the given activity, calls AppSetup.configure and then ends the
		// process with System.exit(0). The neutral button only closes the dialog.
		builder.setTitle("您确认退出媛爱吗？").setIcon(0)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
						AppSetup.configure(MainActivity.this);
						System.exit(0);
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

}
