// Stand-in for ShareSDK's WechatHandlerActivity: the Activity WeChat calls back into; the two hooks
// are for messages WeChat itself sends to the app (none arrive here).
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
