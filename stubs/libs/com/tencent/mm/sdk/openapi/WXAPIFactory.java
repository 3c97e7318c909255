// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (not reachable here).
// sendReq(SendAuth.Req) answers as a user who agrees: it starts <package>.wxapi.WXEntryActivity,
// whose handleIntent hands onResp a SendAuth.Resp (errCode 0, the request's state,
// code "wxcode-<account>-<nonce>"). sendReq(PayReq) is billing: it starts
// <package>.wxapi.WXPayEntryActivity, whose handleIntent hands onResp a pay answer (type 5) with the
// errCode of payAnswer, by default -2 (user cancelled). Only tests may install another payAnswer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.SecureRandom;

public class WXAPIFactory {
    /** The simulated WeChat account that signs in. */
    public static String account = "wxuser";

    /** Answers a payment request with a BaseResp errCode. */
    public interface PayAnswer {
        int errCode(PayReq req);
    }

    public static PayAnswer payAnswer = new PayAnswer() {
        @Override
        public int errCode(PayReq req) {
            return -2;
        }
    };

    private static final String EXTRA_TYPE = "_wxstub_type";
    private static final String EXTRA_ERR = "_wxstub_errcode";
    private static final String EXTRA_CODE = "_wxstub_code";
    private static final String EXTRA_STATE = "_wxstub_state";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x22000001;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                if (req instanceof SendAuth.Req) {
                    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.putExtra(EXTRA_TYPE, 1);
                    intent.putExtra(EXTRA_ERR, 0);
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                    intent.putExtra(EXTRA_CODE, "wxcode-" + account + "-" + Long.toHexString(RANDOM.nextLong()));
                } else if (req instanceof PayReq) {
                    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                    intent.putExtra(EXTRA_TYPE, 5);
                    intent.putExtra(EXTRA_ERR, payAnswer.errCode((PayReq) req));
                } else {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
