// Stand-in for the Umeng social SDK's WeChat callback activity: a plain Activity (the stand-in
// share never goes through WeChat, so nothing calls back here).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Empty here; the Umeng SDK's version handles WeChat's share and login replies.
 */
public class WXCallbackActivity extends Activity {
}
