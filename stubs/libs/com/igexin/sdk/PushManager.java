// Stand-in for the Getui push SDK's PushManager: no push service here. initialize() makes a client id
// (random, kept for the install) and hands it to the app's receiver for "com.igexin.sdk.action.PUSH"
// (extras: int action=10002, String clientid). Push messages (action=10001, taskid, messageid,
// byte[] payload) come from the push server, not from this API: a test sends that broadcast itself.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).commit();
        }
        Intent intent = new Intent("com.igexin.sdk.action.PUSH").setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        context.sendBroadcast(intent);
    }
}
