/*
 * Handles push broadcasts according to the int extra "action". For 10001 it decodes the byte
 * payload as JSON and, based on its "type", opens order details or after-sales details in a new
 * task. For 10002 it stores the "clientid" extra on BaseApplication, and WXEntryActivity later
 * sends that value to the server as clientId.
 */
package com.seltanix.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seltanix.BaseApplication;
import com.seltanix.activity.AfterSellDetailsActivity;
import com.seltanix.activity.OrderDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    private BaseApplication application;


    /**
     * Reused for each broadcast and rebuilt only when the payload type is "1" or "2".
     */
    private Intent launchIntent;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // If no "action" extra is present, getInt returns 0, which falls to default and does
        // nothing.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                byte[] payload = bundle.getByteArray("payload");//透传参数

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);//没有加密  如果有加密也在这里解密  得到明文数据
                    //这里处理透传推送过来的数据

                    //根据推送过来的类型跳转
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        //订单信息
                        if (jsonObject.getString("type").equals("1")){
                            //跳转到订单详情页面
                            launchIntent = new Intent(context,OrderDetailsActivity.class);
                            // The flag extra comes from the first character of orderNo: "1…" gives
                            // false, "2…" gives true, and any other start leaves the extra unset.
                            if (jsonObject.getString("orderNo").startsWith("1")) {
                                launchIntent.putExtra("flag", false);
                            }else if (jsonObject.getString("orderNo").startsWith("2")){
                                launchIntent.putExtra("flag", true);
                            }

                            // Marks the order screen as opened from a push, alongside the order,
                            // express code and waybill fields taken from the payload.
                            launchIntent.putExtra("push", true);
                            launchIntent.putExtra("orderNo",jsonObject.getString("orderNo"));
                            launchIntent.putExtra("ecodeName",jsonObject.getString("expresscode"));
                            launchIntent.putExtra("waybillNo",jsonObject.getString("billno"));
                            // NEW_TASK is needed because the context is a receiver's context, not
                            // an Activity.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        }else if (jsonObject.getString("type").equals("2")){
                            launchIntent = new Intent(context,AfterSellDetailsActivity.class);
                            launchIntent.putExtra("rgoodsNo",jsonObject.getString("rgoodsNo"));
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 10002:

                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // The application field is assigned only in this branch; the payload branch never
                // reads it.
                application = (BaseApplication) context.getApplicationContext();
                //把clientid存到全局变量中
                application.setClientid(cid);
                break;
            default:
                break;
        }


    }
}
