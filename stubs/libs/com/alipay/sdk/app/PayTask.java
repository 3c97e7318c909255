// Stand-in for the Alipay SDK's PayTask (billing; the Alipay app is not reachable here).
// pay() returns the answer of PayTask.answer, by default the user-cancelled result
// "resultStatus={6001};memo={...};result={}" (parsed by com.seltanix.utils.PayResult).
// Only tests may install another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Answers pay(orderInfo) with an Alipay result string. */
    public interface Answer {
        String pay(String orderInfo);
    }

    public static Answer answer = new Answer() {
        @Override
        public String pay(String orderInfo) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
    };

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return answer.pay(orderInfo);
    }

    /** No Alipay account is signed in on this device. */
    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "stand-in";
    }
}
