/*
 * Activity that receives WeChat callbacks, with all behaviour inherited from WXCallbackActivity.
 */
package com.dorrolor.www.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
