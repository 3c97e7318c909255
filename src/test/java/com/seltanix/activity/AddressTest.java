/*
 * Drives the address screens under Robolectric after Shop.start(). Each test signs in through Shop
 * and builds every next screen from the intent the app itself recorded, because Robolectric only
 * records started activities and does not launch them. Results travel back between screens with
 * receiveResult. Checks read the rendered list text, the toasts' content_tv text, the result
 * intents, and the server's own records fetched with Shop.post.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltanix.bean.DetailAddress;
import com.seltanix.testsupport.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses: the list, adding one with its province, city and district, editing, the default one, picking one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shop.start();
    }

    @Test
    public void addEditMakeDefaultAndPickAnAddress() {
        // s holds the sign-in result and is passed to each Shop.post call below.
        String[] s = {Shop.signIn(context, "13900012101", "secret1")};
        // MineFragment's "mine_place" opens the list for editing
        ActivityController<AddressManageActivity> manage = Robolectric.buildActivity(AddressManageActivity.class,
                new Intent(context, AddressManageActivity.class).putExtra("alter", true)).setup();
        AddressManageActivity list = manage.get();
        // The empty placeholder must show first, so the two adds start from a known empty list.
        Shop.waitFor(() -> Shop.texts(list).contains("暂无收货地址"));
        add(list, R.id.add_address, "张三", "13800000001", "北京市", "北京市", "朝阳区", "建国路1号", false);
        add(list, R.id.add_address, "李四", "13800000002", "上海市", "上海市", "浦东新区", "世纪大道2号", true);
        // Pausing and resuming the list makes it load again after the two forms have finished.
        manage.pause().resume();
        // The clicks below use positions 1 and 2 for the two addresses, so the count of 3 includes
        // one leading row that is not an address.
        Shop.waitFor(() -> rows(list).getCount() == 3);
        assertTrue(Shop.texts(list).contains("|张三  13800000001|北京市,北京市,朝阳区建国路1号|李四  13800000002|[默认] 上海市,上海市,浦东新区世纪大道2号|"));

        ListView rows = rows(list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // With the alter extra, an item click starts the modify screen rather than returning a
        // result.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(ModefyAddressActivity.class.getName(), edit.getComponent().getClassName());
        ModefyAddressActivity modify = Robolectric.buildActivity(ModefyAddressActivity.class, edit).setup().get();
        // The stored area comes back as province, city and district joined by commas.
        assertEquals("北京市,北京市,朝阳区", text(modify, R.id.alter_area));
        ((EditText) modify.findViewById(R.id.detailed_area)).setText("建国路8号");
        // Making 张三 the default takes the default from 李四: afterwards the server reports status 1
        // for 张三 and 0 for 李四.
        modify.findViewById(R.id.default_area).performClick();
        // The save handler is called directly with a null view, as add does for the add form.
        modify.saveAddress(null);
        Shop.waitFor(modify::isFinishing);
        String places = Shop.post("order/queryPlaceOrderId", s);
        assertTrue(places, places.contains("\"status\":1,\"consigneeName\":\"张三\",\"cellPhone\":\"13800000001\",\"receivingAddress\":\"北京市,北京市,朝阳区\",\"detailAddress\":\"建国路8号\""));
        assertTrue(places, places.contains("\"status\":0,\"consigneeName\":\"李四\""));

        // OrderEnsureActivity opens the list to pick the order's address
        AddressManageActivity pick = Robolectric.buildActivity(AddressManageActivity.class,
                new Intent(context, AddressManageActivity.class).putExtra("oneyuanaddressflag", false)).setup().get();
        Shop.waitFor(() -> rows(pick).getCount() == 3);
        // Without the alter extra, a click returns the address as the result with select set to
        // true; position 2 is 李四.
        rows(pick).performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(shadowOf(pick).getResultIntent().getBooleanExtra("select", false));
        assertEquals("李四", ((DetailAddress) shadowOf(pick).getResultIntent().getSerializableExtra("address")).getConsigneeName());
    }

    @Test
    public void addressMistakesAndRefusals() {
        // No one has signed in yet in this test, so the list opens a dialog whose negative button
        // finishes it, and saving a form leads to LoginActivity.
        AddressManageActivity out = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(out.isFinishing());
        AddShoppingAddressActivity outForm = form("王五", "13800000003", "北京市,北京市,海淀区", "中关村1号");
        outForm.saveAddress(null);
        Shop.waitFor(() -> shadowOf(outForm).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(outForm).getNextStartedActivity().getComponent().getClassName());

        String[] s = {Shop.signIn(context, "13900012102", "secret2")};
        // Each form leaves one field wrong, so its toast names the check that failed. A
        // one-character name is refused with the name-and-phone message.
        assertEquals("手机号不能为空", save(form("王五", "", null, null)));
        assertEquals("收货人不能为空", save(form("", "13800000003", null, null)));
        assertEquals("请正确输入收货人姓名和手机号", save(form("王", "13800000003", null, null)));
        assertEquals("省市区地址不能为空", save(form("王五", "13800000003", null, "中关村1号")));
        assertEquals("详细地址不能为空", save(form("王五", "13800000003", "北京市,北京市,海淀区", null)));
        // Twenty addresses are posted directly to the server, so the next save through the form
        // hits the limit.
        for (int i = 0; i < 20; i++) {
            Shop.post("porder/addPlaceOrder", s, "consigneeName", "王五", "receivingAddress", "北京市,北京市,海淀区",
                    "detailAddress", "中关村" + i + "号", "cellPhone", "13800000003", "status", "0", "email", "");
        }
        assertEquals("收货地址不能超过20条", save(form("王五", "13800000003", "北京市,北京市,海淀区", "中关村1号")));

        // a reservation is delivered in Beijing: the area screen asks for the district only
        AlterAddressActivity area = Robolectric.buildActivity(AlterAddressActivity.class,
                new Intent(context, AlterAddressActivity.class).putExtra("oneyuanaddressflag", true)).setup().get();
        assertFalse(area.findViewById(R.id.alter_city).isEnabled());
        assertEquals("请填写完整的省市区", toastAfter(() -> area.findViewById(R.id.alter_address_ensure).performClick()));
        ((EditText) area.findViewById(R.id.alter_district)).setText("西城区");
        area.findViewById(R.id.alter_address_ensure).performClick();
        // The city comes back as 北京市 even though only the district was typed.
        assertEquals("北京市", shadowOf(area).getResultIntent().getStringExtra("city"));
        assertEquals("西城区", shadowOf(area).getResultIntent().getStringExtra("district"));
    }

    /** The add form as the list starts it, filled in (area as the area screen hands it back). */
    private AddShoppingAddressActivity form(String name, String phone, String area, String detail) {
        AddShoppingAddressActivity form = Robolectric.buildActivity(AddShoppingAddressActivity.class,
                new Intent(context, AddShoppingAddressActivity.class).putExtra("oneyuanaddressflag", false)).setup().get();
        ((EditText) form.findViewById(R.id.receiv_address_name)).setText(name);
        ((EditText) form.findViewById(R.id.user_num)).setText(phone);
        if (detail != null) {
            ((EditText) form.findViewById(R.id.detailed_area)).setText(detail);
        }
        if (area != null) {
            String[] pcd = area.split(",");
            // Clicking the area field starts the area screen for a result. The test answers it
            // with RESULT_OK and the three comma parts of area, e.g. "北京市,北京市,海淀区" gives province
            // 北京市, city 北京市 and district 海淀区.
            form.findViewById(R.id.personal_alter_address).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra("province", pcd[0]).putExtra("city", pcd[1]).putExtra("district", pcd[2]));
            // Also takes the area screen's intent off the plain started-activity queue, so a later
            // peekNextStartedActivity sees the following start, such as LoginActivity.
            shadowOf(form).getNextStartedActivity();
        }
        return form;
    }

    private static String save(AddShoppingAddressActivity form) {
        return toastAfter(() -> form.saveAddress(null));
    }

    private static String toastAfter(Runnable action) {
        // Waits for the shown-toast count to grow, so the action's toast is read even when its
        // text repeats the previous one.
        int before = ShadowToast.shownToastCount();
        action.run();
        Shop.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }

    /** Adds an address through the form the list's button opens and the area screen it starts. */
    private void add(AddressManageActivity list, int button, String name, String phone, String province, String city,
                     String district, String detail, boolean isDefault) {
        list.findViewById(button).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The form is built from the intent the list's button started, so it carries whatever
        // extras the list sets.
        AddShoppingAddressActivity form = Robolectric.buildActivity(AddShoppingAddressActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.receiv_address_name)).setText(name);
        ((EditText) form.findViewById(R.id.user_num)).setText(phone);
        ((EditText) form.findViewById(R.id.detailed_area)).setText(detail);
        if (isDefault) {
            form.findViewById(R.id.default_area).performClick();
        }
        form.findViewById(R.id.personal_alter_address).performClick();
        Intent areaIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        // The area screen is built from the form's own request intent, then filled in and
        // confirmed.
        AlterAddressActivity area = Robolectric.buildActivity(AlterAddressActivity.class, areaIntent).setup().get();
        ((EditText) area.findViewById(R.id.alter_province)).setText(province);
        ((EditText) area.findViewById(R.id.alter_city)).setText(city);
        ((EditText) area.findViewById(R.id.alter_district)).setText(district);
        area.findViewById(R.id.alter_address_ensure).performClick();
        // The area screen's real result code and intent are delivered to the form, as the system
        // would do when the screen finishes.
        shadowOf(form).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        form.saveAddress(null);
        // Waiting for the form to finish keeps the two adds in order before the list reloads.
        Shop.waitFor(form::isFinishing);
    }

    private static ListView rows(AddressManageActivity list) {
        // The address rows live in the ListView inside the pull-to-refresh wrapper, and getCount
        // counts its rows.
        return ((PullToRefreshListView) list.findViewById(R.id.lv_manage)).getRefreshableView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
