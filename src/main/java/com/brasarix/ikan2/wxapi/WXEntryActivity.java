/*
 * Empty subclass that takes all its behaviour from the Umeng WeChat callback activity.
 */
package com.brasarix.ikan2.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public final class WXEntryActivity extends WXCallbackActivity {
}
