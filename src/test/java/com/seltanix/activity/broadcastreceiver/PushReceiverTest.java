/*
 * Drives the app's push receiver by broadcasting messages the way the push SDK does, with a UTF-8
 * JSON payload, and then reads which screen the application started. Type "1" messages open
 * OrderDetailsActivity and type "2" messages open AfterSellDetailsActivity. Unknown types, orders
 * without express fields and text that is not JSON start nothing. A separate test checks that
 * BaseApplication holds a client id only after the splash screen has run.
 */
package com.seltanix.activity.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.seltanix.BaseApplication;
import com.seltanix.activity.AfterSellDetailsActivity;
import com.seltanix.activity.OrderDetailsActivity;
import com.seltanix.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Push messages: the client id reaches the app; a message opens its details screen. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clientIdFromThePushServiceReachesTheApplication() {
        // No client id exists before any screen has run.
        assertNull(((BaseApplication) app).getClientid());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Idling lets the work posted during the splash start finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // the id LoginActivity and WXEntryActivity send as clientId
        assertNotNull(((BaseApplication) app).getClientid());
    }

    @Test
    public void orderMessageOpensTheOrderDetailsAsNormalOrReservation() {
        Intent order = push("{\"type\":\"1\",\"orderNo\":\"1201807010001\",\"expresscode\":\"SF\",\"billno\":\"SF100\"}");
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        // The receiver starts the screen from outside any activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((order.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // flag is false for an order that has an express code and a bill number; push true tells
        // the details screen it was opened from a message.
        assertFalse(order.getBooleanExtra("flag", true));
        assertTrue(order.getBooleanExtra("push", false));
        assertEquals("1201807010001", order.getStringExtra("orderNo"));
        // expresscode and billno arrive as the extras ecodeName and waybillNo.
        assertEquals("SF", order.getStringExtra("ecodeName"));
        assertEquals("SF100", order.getStringExtra("waybillNo"));

        // An empty express code and bill number mark a reservation, giving flag true.
        Intent reservation = push("{\"type\":\"1\",\"orderNo\":\"2201807010002\",\"expresscode\":\"\",\"billno\":\"\"}");
        assertTrue(reservation.getBooleanExtra("flag", false));
        assertEquals("2201807010002", reservation.getStringExtra("orderNo"));
    }

    @Test
    public void afterSalesMessageOpensItsDetailsAndBadMessagesOpenNothing() {
        Intent request = push("{\"type\":\"2\",\"rgoodsNo\":\"R1807010003\"}");
        assertEquals(AfterSellDetailsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("R1807010003", request.getStringExtra("rgoodsNo"));

        // A type "1" message without the expresscode and billno keys opens nothing, just like type
        // "3" and a payload that is not JSON.
        assertNull(push("{\"type\":\"1\",\"orderNo\":\"1201807010004\"}"));
        assertNull(push("{\"type\":\"3\",\"orderNo\":\"1201807010005\"}"));
        assertNull(push("not json"));
    }

    /** Sends a message as the push service does and returns the screen it started, if any. */
    private Intent push(String payload) {
        // Setting the package keeps the broadcast within this app; the payload travels as UTF-8
        // bytes.
        Intent message = new Intent("com.igexin.sdk.action.PUSH").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so each call sees only the screen from
        // its own message, or null.
        return shadowOf(app).getNextStartedActivity();
    }
}
