// Stand-in for RongCloud IM's RongIM (customer-service chat host; RongCloud is not reachable here).
// connect() accepts the token the shop server issues, "<userId>|<secret>", and hands back the
// user id on the main thread; a token of another form is refused (onTokenIncorrect).
// RongCloud's chat screens are not rebuilt: startCustomerServiceChat shows a plain stand-in for the
// conversation, a dialog with the title given that names the customer-service id and the connected
// user's name from the cache the app refreshed.
package io.rong.imkit;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static String connectedUserId;
    private final Map<String, UserInfo> cache = new HashMap<String, UserInfo>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int bar = token == null ? -1 : token.indexOf('|');
                if (bar <= 0) {
                    callback.onTokenIncorrect();
                } else {
                    connectedUserId = token.substring(0, bar);
                    callback.onSuccess(connectedUserId);
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider userInfoProvider, boolean isCacheUserInfo) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        cache.put(userInfo.getUserId(), userInfo);
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage("客服：" + customerServiceId + "\n用户：" + cache.get(connectedUserId).getName())
                .setPositiveButton("关闭", null).show();
    }
}
