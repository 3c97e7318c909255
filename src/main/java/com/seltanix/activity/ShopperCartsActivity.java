/*
 * Shows the signed-in user's shopping cart as an expandable list grouped by shop, with checkboxes
 * per item, per shop and for the whole cart, and lets the user change quantities, delete the
 * checked items or send them to checkout. loadCartDatas posts the session cookie to the cart
 * endpoint and, depending on the reply, shows a login prompt, an empty-cart view, or fills
 * cartsgoods and refreshes the adapter. Quantity updates and deletions each post their own request
 * and reload the cart on success. Selection state lives in checkList (one Boolean per item) and
 * shopCheckList (one per shop), the same list objects handed to the adapter, which reports toggles
 * back through the callback interfaces. Totals, delete ids and order data all read these lists by
 * the same group and child indexes as cartsgoods, so their shapes must stay in step with it. The
 * total item count is stored in preferences and sent as a local broadcast.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.BaseActicity;
import com.seltanix.R;
import com.seltanix.adapter.MyShopperCartsExpandAdapter;
import com.seltanix.bean.Cart;
import com.seltanix.bean.ShopCart;
import com.seltanix.bean.ShowCart;
import com.seltanix.module.AppComponent;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/*
 * 购物车界面
 */
public class ShopperCartsActivity extends BaseActicity
        implements MyShopperCartsExpandAdapter.CheckShopNameState, MyShopperCartsExpandAdapter.CheckShopGoodsState,
        CompoundButton.OnCheckedChangeListener, MyShopperCartsExpandAdapter.UpdateServerListener,
        ExpandableListView.OnChildClickListener {
    /**
     * Supplied through setupActivityComponent and used to send the cart, quantity-update and
     * delete requests.
     */
    @Inject
    HttpUtils httpUtils;
    /**
     * Only handed to the adapter in initViews.
     */
    @Inject
    BitmapUtils bitmapUtils;
    /**
     * Pulling down reloads the cart; pulling up only ends the refresh indicator.
     */
    @ViewInject(R.id.shopper_listview)
    private PullToRefreshExpandableListView lv;
    @ViewInject(R.id.shopper_textView)
    private TextView tv;
    @ViewInject(R.id.shopper_select)
    private Button btn;
    @ViewInject(R.id.shopper_price_all)
    private TextView allprice;
    @ViewInject(R.id.shopper_select_all)
    private CheckBox checkall;
    @ViewInject(R.id.shopper_delete)
    private Button deletebtn;
    @ViewInject(R.id.shopper_settle_all)
    private Button payallbtn;
    @ViewInject(R.id.shopper_img)
    private ImageView img;
    @ViewInject(R.id.shopper_alter)
    private TextView altertv;
    @ViewInject(R.id.total_price)
    private TextView allpricetv;
    @ViewInject(R.id.shopper_login)
    private TextView logintv;
    @ViewInject(R.id.shopper_alter_background)
    private RelativeLayout alterlayout;
    @ViewInject(R.id.shppoer_after_bottom)
    private RelativeLayout paylayout;
    @ViewInject(R.id.shopper_cart_login)
    private Button loginbtn;
    /**
     * Read from the "usrInfo" preferences by sharedPreferences(); null before that call and empty
     * when nothing is stored, and in both cases requests go out without a cookie header.
     */
    private String sessionId = null;
    /**
     * Preferences file "goodsallnumber", where the cart's total quantity is kept under
     * "goodsnumber".
     */
    private SharedPreferences numberPreferences;
    private SharedPreferences.Editor editor;
    private Intent intent;
    /**
     * Each request handle is kept so onDestroy can cancel whatever is still running.
     */
    private HttpHandler<String> cartRequest;
    private HttpHandler<String> updateNumRequest;
    private HttpHandler<String> deleteRequest;
    // 创建一个存放所购物商品信息的集合
    private List<ShopCart> cartsgoods = new ArrayList<ShopCart>();
    // 创建一个存放复选框状态的集合
    private List<List<Boolean>> checkList = new ArrayList<List<Boolean>>();
    // 创建一个存放商品名称前的复选框状态的集合
    private List<Boolean> shopCheckList = new ArrayList<Boolean>();
    // 创建一个存放每组元素个数的集合
    private List<Integer> counts = new ArrayList<Integer>();
    // 创建一个适配器对象
    private MyShopperCartsExpandAdapter listViewAdapter;
    // 创建一个存放复选框状态的集合
    private Boolean[] checkShopNameFlag;
    // 创建一个复选框状态保存数据
    private List<Boolean> map;
    /**
     * Set after the first non-empty load so initMap runs only once; later loads keep the current
     * selection unless checkListFitsCart reports that the cart's shape has changed.
     */
    private boolean firstflag = false;
    /**
     * True only between a successful delete and the reload it triggers; while set, the reload
     * drops the checked entries from checkList so the remaining entries line up with the shorter
     * cart.
     */
    private boolean deleteflag = false;
    /**
     * When true, unchecking the select-all box leaves the item boxes alone; it is set before the
     * code unchecks select-all only because one shop or item was unchecked, so that other
     * selections survive.
     */
    private boolean allchecboxflag = false;
    /**
     * Sum over shops of group size times group size, because each item adds its whole group's
     * size. With groups of 2 and 1 items it is 4 + 1 = 5, matching getCount only when every item
     * is checked.
     */
    private int cartsnumber;
    // 创建一个存储要删除商品的id的集合
    private List<Integer> listCartId;
    /**
     * Scratch object reused by saveOrderInfo for each copied item.
     */
    private Cart cart;
    // 创建一个HashMap集合存储删除商品的id集合
    private HashMap<String, String> cartmap;
    /**
     * Confirmation dialog shown before deleting.
     */
    private AlertDialog iosdialog;
    /**
     * Loading dialog shown while the cart request runs.
     */
    private LoadingDialog dialog;
    // 创建一个保存所有商品总价格的对象
    private double sumPrice;
    // 购物车商品总件数
    private int allNumber;
    // 创建要去生成订单的数据信息
    private List<Cart> orderCart;
    /**
     * Built per shop in saveOrderInfo: the shop name maps to the list of that shop's checked
     * items.
     */
    private HashMap<String, List<Cart>> orderMap;
    /**
     * One map per shop that has checked items, in cart order, sent to the order screen as "list".
     */
    private List<HashMap<String, List<Cart>>> orderDatas = new ArrayList<HashMap<String, List<Cart>>>();
    /**
     * Shop names of the checked items without duplicates, in first-seen order, sent as "key".
     */
    private List<String> orderKey = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews uses the injected views and bitmapUtils, so they must already be set when it
        // runs.
        initViews();
    }

    /**
     * Configures the list, dialog and adapter, then reads the session and loads the cart;
     * sharedPreferences() must come before loadCartDatas() so the first request carries the
     * cookie.
     */
    private void initViews() {
        dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        numberPreferences = getSharedPreferences("goodsallnumber", MODE_PRIVATE);
        editor = numberPreferences.edit();
        // Hides the group arrow and the dividers so shops and items draw with only the adapter's
        // own layouts.
        lv.getRefreshableView().setGroupIndicator(null);
        lv.getRefreshableView().setDivider(null);

        lv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so a shop cannot be collapsed;
                // getAllExpandListView keeps every group open.
                return true;
            }
        });

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A manual reload is not a post-delete reload, so pruning of checkList must not
                // run.
                deleteflag = false;
                loadCartDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Nothing is loaded on pull-up; the indicator is released after one second.
                lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 1000);
            }

        });

        // 加载适配器
        listViewAdapter = new MyShopperCartsExpandAdapter(cartsgoods, bitmapUtils,
                checkList, shopCheckList, getApplicationContext());
        // The activity receives shop toggles, item toggles and quantity changes from the adapter.
        listViewAdapter.setCheckShopNameState(this);
        listViewAdapter.setCheckShopGoodsState(this);
        listViewAdapter.setuListener(this);
        // This listener also fires when the code calls setChecked on checkall, which is how shop
        // and item callbacks drive the select-all logic.
        checkall.setOnCheckedChangeListener(this);
        lv.getRefreshableView().setOnChildClickListener(this);
        lv.getRefreshableView().setAdapter(listViewAdapter);
        // The footer is added as not selectable, so taps on it produce no list click.
        lv.getRefreshableView().addFooterView(getFooterView(), null, false);
        // Session must be loaded before the request below builds its cookie header.
        sharedPreferences();
        loadCartDatas();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopper_carts;
    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        appComponent.inject(this);
    }

    private View getFooterView() {

        // Inflated with no parent, because the list view lays out footers itself.
        return LayoutInflater.from(this).inflate(R.layout.shopper_carts_footer, null);

    }

    /**
     * Posts the cookie to the cart endpoint; each outcome dismisses the loading dialog and ends
     * the pull-to-refresh indicator, so either kind of refresh can start it.
     */
    private void loadCartDatas() {
        cartRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/cart/showCart", getCookieParams(), new
                RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Showing a dialog on a finishing activity has no window to attach to, so
                        // it is skipped then.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }

                    // 3.若请求失败调用该方法
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                        // Picks the message by whether any network is available at all, rather
                        // than by the exception.
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources().getString
                                    (R.string.network_null));

                        } else {

                            CustomToast.show(getApplicationContext(), getResources().getString
                                    (R.string.network_out_of_date));

                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        lv.onRefreshComplete();
                    }

                    /**
                     * 2.若:请求成功,调用该方法
                     * ResponseInfo<String>:请求响应返回的信息内容<br>
                     * responseInfo.result:就是获取请求响应的数据<br>
                     */
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // 采用fastjson解析json样式数据
                        ShowCart cart = JSONObject.parseObject(arg0.result, ShowCart.class);
                        // A null parse result changes no views; only the dialog and refresh state
                        // are reset below.
                        if (cart != null) {

                            // The field holds either a marker word or the JSON array of shops; the
                            // markers are tested first, and anything else is parsed as the array.
                            if (cart.getShowCart().equals("please-login")) {

                                logintv.setVisibility(View.VISIBLE);
                                loginbtn.setVisibility(View.VISIBLE);
                                img.setVisibility(View.GONE);
                                tv.setVisibility(View.GONE);
                                btn.setVisibility(View.GONE);
                                alterlayout.setVisibility(View.GONE);
                                lv.setVisibility(View.GONE);
                                paylayout.setVisibility(View.GONE);

                                // Receivers of this action get a count of zero while the user is
                                // logged out.
                                Intent intent = new Intent("android.intent.shopper.number");
                                intent.putExtra("number", 0);
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(intent);

                            } else if (cart.getShowCart().equals("cart-null")) {

                                logintv.setVisibility(View.GONE);
                                loginbtn.setVisibility(View.GONE);
                                paylayout.setVisibility(View.GONE);
                                alterlayout.setVisibility(View.GONE);
                                lv.setVisibility(View.GONE);
                                img.setVisibility(View.VISIBLE);
                                tv.setVisibility(View.VISIBLE);
                                btn.setVisibility(View.VISIBLE);

                                // 保存购物车商品数量
                                editor.putInt("goodsnumber", 0);
                                editor.commit();

                                Intent intent = new Intent("android.intent.shopper.number");
                                intent.putExtra("number", 0);
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(intent);

                            } else {

                                // Each ShopCart is one shop, whose getCart() list holds that
                                // shop's items.
                                List<ShopCart> carts = JSONArray.parseArray(cart.getShowCart(),
                                        ShopCart.class);

                                // An empty array shows the same empty view as "cart-null", but
                                // does not reset the stored count or broadcast it.
                                if (carts.isEmpty()) {

                                    logintv.setVisibility(View.GONE);
                                    loginbtn.setVisibility(View.GONE);
                                    paylayout.setVisibility(View.GONE);
                                    alterlayout.setVisibility(View.GONE);
                                    lv.setVisibility(View.GONE);
                                    img.setVisibility(View.VISIBLE);
                                    tv.setVisibility(View.VISIBLE);
                                    btn.setVisibility(View.VISIBLE);

                                } else {

                                    logintv.setVisibility(View.GONE);
                                    loginbtn.setVisibility(View.GONE);
                                    img.setVisibility(View.GONE);
                                    tv.setVisibility(View.GONE);
                                    btn.setVisibility(View.GONE);
                                    alterlayout.setVisibility(View.VISIBLE);
                                    paylayout.setVisibility(View.VISIBLE);
                                    lv.setVisibility(View.VISIBLE);

                                    // The list is cleared and refilled in place so the adapter
                                    // keeps reading the same object.
                                    if (!cartsgoods.isEmpty()) {
                                        cartsgoods.clear();
                                    }

                                    cartsgoods.addAll(carts);
                                    // The first successful load builds the selection lists from
                                    // scratch, all unchecked.
                                    if (!firstflag) {
                                        initMap();
                                    }
                                    firstflag = true;

                                    // 判断删除与否的标记
                                    if (deleteflag) {

                                        // The deleted items were exactly the checked ones, so
                                        // removing every true entry leaves the unchecked entries
                                        // matching the reloaded items. Example: [true, false,
                                        // true] loses index 0, restarts at j = 0, keeps false,
                                        // then loses the last entry, leaving [false].
                                        for (int i = 0; i < checkList.size(); ) {

                                            for (int j = 0; j < checkList.get(i).size(); ) {

                                                if (checkList.get(i).get(j)) {

                                                    checkList.get(i).remove(j);
                                                    // 当数据改变时,同时把j从0开始
                                                    j = 0;
                                                    continue;

                                                }
                                                j++;

                                            }

                                            if (checkList.get(i).isEmpty()) {

                                                checkList.remove(i);
                                                // Removing a group shifts later indexes, so the scan
                                                // restarts at the first group.
                                                i = 0;
                                                continue;

                                            }

                                            if (shopCheckList.get(i)) {
                                                shopCheckList.remove(i);
                                                i = 0;
                                                // 相当于直接跳到下一次循环
                                                continue;

                                            }
                                            i++;

                                        }

                                    }

                                    // 购物车在别处增减了商品时,复选框状态集合按新数据重新初始化
                                    if (!checkListFitsCart(checkList, cartsgoods)) {
                                        // Rebuilt state is all unchecked, so the select-all box
                                        // must be unchecked too, or it would contradict the lists.
                                        initMap();
                                        checkall.setChecked(false);
                                    }

                                    // The adapter is refreshed before expanding so getGroupCount
                                    // reflects the new data.
                                    listViewAdapter.notifyDataSetChanged();

                                    // Expanding, repricing and recounting run after every load
                                    // because the server data may have changed.
                                    getAllExpandListView();
                                    getGoodsAllPrice();
                                    getGoodsAllNumber();

                                    // 定义一个记录商品种类的初始值
                                    cartsnumber = 0;

                                    // counts holds each shop's item count and is compared in
                                    // checkShopGoodsState with how many items of that shop are
                                    // checked.
                                    if (!counts.isEmpty()) {

                                        counts.clear();

                                    }

                                    // Recomputes cartsnumber the same way initMap does, so it
                                    // stays in step with getCount after deletes or quantity
                                    // changes.
                                    for (int i = 0; i < cartsgoods.size(); i++) {

                                        for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {
                                            cartsnumber = cartsnumber + cartsgoods.get(i).getCart
                                                    ().size();
                                        }
                                        counts.add(cartsgoods.get(i).getCart().size());

                                    }

                                }

                            }

                        }
                        // Reached on every success branch, including a null parse, so the dialog
                        // never stays up.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        lv.onRefreshComplete();
                    }

                });

    }

    /**
     * 设置请求头参数
     */
    private RequestParams getCookieParams() {
        // The cookie is added only for a non-null, non-empty session; without it the server is
        // expected to answer with the login marker.
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId) && sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        return params;
    }

    // 为展开数据设置
    public void getAllExpandListView() {
        // Called after each load, since group taps are consumed and groups cannot be opened by the
        // user.
        for (int i = 0; i < listViewAdapter.getGroupCount(); i++) {

            lv.getRefreshableView().expandGroup(i);

        }
    }

    private void sharedPreferences() {

        // A missing "JSESSIONID" key yields an empty string, which getCookieParams treats as no
        // session.
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (sp != null) {

            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    // 初始化复选框状态集合
    public void initMap() {

        // Resets every selection structure to match cartsgoods: one false per item, one false per
        // shop, plus per-shop sizes and the cartsnumber total.
        checkShopNameFlag = new Boolean[cartsgoods.size()];
        // 最开始为初始值0
        cartsnumber = 0;

        if (!checkList.isEmpty()) {

            checkList.clear();

        }

        if (!shopCheckList.isEmpty()) {

            shopCheckList.clear();

        }

        if (!counts.isEmpty()) {

            counts.clear();

        }

        for (int i = 0; i < cartsgoods.size(); i++) {

            // 每一条数据创建一个map集合保存数据
            map = new ArrayList<Boolean>();

            for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {

                // Adds the whole group size once per item, giving size squared per group; getCount
                // uses the same weighting.
                cartsnumber = cartsnumber + cartsgoods.get(i).getCart().size();
                // 最开始每个item集合中布尔类型为false
                map.add(false);
            }

            checkList.add(map);

            shopCheckList.add(false);

            counts.add(cartsgoods.get(i).getCart().size());

            // False means that unchecking this shop's box also clears its items;
            // checkShopGoodsState sets it true when one item is unchecked.
            checkShopNameFlag[i] = false;

        }

    }

    // 复选框状态集合是否与购物车每组商品个数一致(购物袋页ShopperFragment也用它)
    public static boolean checkListFitsCart(List<List<Boolean>> checkList, List<ShopCart> cartsgoods) {
        // Compares only sizes, not values: true when there is one list per shop and each list has
        // one entry per item, so two empty lists also fit.
        if (checkList.size() != cartsgoods.size()) {
            return false;
        }
        for (int i = 0; i < cartsgoods.size(); i++) {
            if (checkList.get(i).size() != cartsgoods.get(i).getCart().size()) {
                return false;
            }
        }
        return true;
    }

    public void clickButton(View v) {
        // Closes the cart screen.
        finish();
    }

    @OnClick({R.id.shopper_cart_login, R.id.shopper_alter_background, R.id.shopper_select, R.id
            .shopper_all_select_layout, R.id.shopper_settle_all, R.id.shopper_delete})
    public void OnClick(View v) {
        // One handler for the login, edit, browse, select-all row, settle and delete controls.
        switch (v.getId()) {

            case R.id.shopper_cart_login:

                intent = new Intent(getApplicationContext(), LoginActivity.class);
                // Request code 520 is matched in onActivityResult to reload the cart after a
                // successful login.
                startActivityForResult(intent, 520);

                break;

            case R.id.shopper_alter_background:

                // The label text itself holds the edit mode; edit mode swaps the total and settle
                // button for the delete button, and tapping again swaps back.
                if (altertv.getText().equals("编辑")) {

                    altertv.setText("完成");
                    deletebtn.setVisibility(View.VISIBLE);
                    allpricetv.setVisibility(View.GONE);
                    allprice.setVisibility(View.GONE);
                    payallbtn.setVisibility(View.GONE);

                } else if (altertv.getText().equals("完成")) {

                    altertv.setText("编辑");
                    deletebtn.setVisibility(View.GONE);
                    allpricetv.setVisibility(View.VISIBLE);
                    allprice.setVisibility(View.VISIBLE);
                    payallbtn.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.shopper_select:

                intent = new Intent(getApplicationContext(), MainActivity.class);
                // The extra tells MainActivity which page to open; this screen closes afterwards.
                intent.putExtra("homeFragment", 1);
                startActivity(intent);
                finish();

                break;

            case R.id.shopper_all_select_layout:

                // Tapping anywhere on the select-all row flips the checkbox, which then runs
                // onCheckedChanged.
                if (checkall.isChecked()) {

                    checkall.setChecked(false);

                } else {

                    checkall.setChecked(true);

                }

                break;
            case R.id.shopper_settle_all:

                // The formatted total reads "0.00" when nothing is checked, so it serves as the
                // empty-selection test.
                if (allprice.getText().equals("0.00")) {

                    CustomToast.show(getApplicationContext(), "请选择要结算的商品");

                } else {

                    // Fills orderDatas and orderKey from the current selection before they are put
                    // into the intent.
                    saveOrderInfo();

                    Intent intent = new Intent(getApplicationContext(), OrderEnsureActivity.class);
                    intent.putExtra("list", (Serializable) orderDatas);
                    intent.putExtra("key", (Serializable) orderKey);
                    // The total is passed as the displayed text, already formatted to two
                    // decimals.
                    intent.putExtra("sumprice", allprice.getText().toString());
                    startActivity(intent);

                }

                break;
            case R.id.shopper_delete:

                // Deletion uses the same "0.00" test and always asks for confirmation first.
                if (!allprice.getText().equals("0.00")) {

                    showiosdialog();

                } else {

                    CustomToast.show(getApplicationContext(), "请选中需要删除的商品");

                }

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cart is reloaded only after a successful login started with code 520, after
        // re-reading the new session id.
        if (requestCode == 520 && resultCode == RESULT_OK) {
            // 判断是否登录成功
            sharedPreferences();
            // 当请求成功时更新数据
            loadCartDatas();
        }
    }

    /**
     * 判断一级条目多选框里的状态
     *
     * @param groupPosition
     * @param groupCheck
     */
    @Override
    public void checkShopName(int groupPosition, boolean groupCheck) {

        // Adapter callback for a shop box. Checking marks all of the shop's items; unchecking
        // marks select-all off and clears the items only when the shop box was unchecked directly,
        // not as a result of one item being unchecked.
        if (!shopCheckList.isEmpty()) {

            shopCheckList.set(groupPosition, groupCheck);

            if (groupCheck) {

                checkShopNameFlag[groupPosition] = false;

                for (int j = 0; j < checkList.get(groupPosition).size(); j++) {
                    checkList.get(groupPosition).set(j, true);
                }

                // Example with shops of 2 and 1 items (cartsnumber 5): once both are fully
                // checked, getCount is 2 + 2 + 1 = 5, so select-all gets checked too.
                if (cartsnumber == getCount()) {

                    // Cleared first so that select-all stays consistent if it is later unchecked.
                    allchecboxflag = false;
                    checkall.setChecked(true);

                }

            } else {

                // Set before unchecking select-all so that onCheckedChanged does not clear the
                // other shops' items.
                allchecboxflag = true;
                checkall.setChecked(false);

                // The flag is true when this shop was unchecked because one of its items was
                // unchecked; its remaining checked items are then kept.
                if (!checkShopNameFlag[groupPosition]) {

                    for (int j = 0; j < checkList.get(groupPosition).size(); j++) {
                        checkList.get(groupPosition).set(j, false);
                    }

                }

            }

            // Redraws the boxes and reprices, since several items may have changed at once.
            listViewAdapter.notifyDataSetChanged();// 刷新视图
            getGoodsAllPrice();

        }

    }

    /**
     * 判断二级多选框里的状态
     */
    @Override
    public void checkShopGoodsState(int groupPosition, int childPosition, boolean childCheck) {

        // Adapter callback for one item box. Checking may complete its shop and the whole cart;
        // unchecking always turns off the shop box and the select-all box without clearing other
        // items.
        if (!checkList.isEmpty()) {

            checkList.get(groupPosition).set(childPosition, childCheck);

            if (childCheck) {

                // Example: a shop with 3 items where 2 are checked; checking the third makes
                // getGroupCount 3, equal to counts 3, so the shop box turns on.
                if (counts.get(groupPosition) == getGroupCount(groupPosition)) {
                    checkShopNameFlag[groupPosition] = false;
                    shopCheckList.set(groupPosition, true);
                }

                if (cartsnumber == getCount()) {
                    allchecboxflag = false;
                    checkall.setChecked(true);
                }

            } else {
                // Marks that this shop box is going off because of one item, so a following
                // checkShopName(false) for this shop keeps its other items checked.
                checkShopNameFlag[groupPosition] = true;
                shopCheckList.set(groupPosition, false);
                allchecboxflag = true;
                checkall.setChecked(false);
            }
            listViewAdapter.notifyDataSetChanged();// 刷新视图
            getGoodsAllPrice();

        }

    }

    /**
     * 全选
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Checking select-all marks every shop and item; unchecking clears them only when
        // allchecboxflag is false, which means the user unchecked select-all directly.
        if (isChecked) {

            allchecboxflag = false;

            for (int i = 0; i < checkList.size(); i++) {

                shopCheckList.set(i, true);
                for (int j = 0; j < checkList.get(i).size(); j++) {
                    checkList.get(i).set(j, true);
                }

            }

        } else if (!allchecboxflag) {

            for (int i = 0; i < checkList.size(); i++) {

                shopCheckList.set(i, false);
                for (int j = 0; j < checkList.get(i).size(); j++) {
                    checkList.get(i).set(j, false);
                }

            }

        }
        // Runs in both cases, so the view and total also refresh when the flag made the uncheck
        // leave the items alone.
        listViewAdapter.notifyDataSetChanged();// 刷新视图
        getGoodsAllPrice();

    }

    /**
     * 统计二级列表多选框状态
     */
    private int getCount() {
        // Adds the group size once for each checked item, so it equals cartsnumber only when every
        // item is checked. With groups of 2 and 1 and only the single item checked, it returns 1.
        int cartsgoodsnumber = 0;
        for (int i = 0; i < checkList.size(); i++) {
            for (int j = 0; j < checkList.get(i).size(); j++) {
                if (checkList.get(i).get(j)) {
                    cartsgoodsnumber += checkList.get(i).size();
                }
            }
        }
        return cartsgoodsnumber;
    }

    /**
     * 统计某一组二级列表多选框状态
     *
     * @return
     */
    private int getGroupCount(int groupPosition) {

        // Number of checked items in one shop, compared with that shop's entry in counts.
        int groupgoodscount = 0;

        for (int i = 0; i < checkList.get(groupPosition).size(); i++) {

            if (checkList.get(groupPosition).get(i)) {

                groupgoodscount++;

            }

        }

        return groupgoodscount;

    }

    /**
     * updata数据更新
     */
    @Override
    public void getUpdate(int number, int productId, String sku1, String sku2, String sku3) {
        // Adapter callback when a quantity changes; the reload that follows must not prune
        // selections, so the delete flag is cleared.
        deleteflag = false;
        // 更新商品数量
        updateGoodsNum(number, productId, sku1, sku2, sku3);
    }

    /**
     * 更新商品数量信息
     */
    private void updateGoodsNum(int number, int productId, String sku1, String sku2, String sku3) {
        // Replies are matched as whole JSON texts: success reloads the cart and its totals, the
        // login reply opens login with code 520, stock shortage shows a toast, and any other reply
        // is ignored. No loading dialog is shown for this request.
        updateNumRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/cart/updateCartNum",
                getParamsNum(number, productId, sku1, sku2, sku3), new
                        RequestCallBack<String>() {

                            // 3.若请求失败调用该方法
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {

                                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                                    CustomToast.show(getApplicationContext(), getResources()
                                            .getString(R.string.network_null));

                                } else {

                                    CustomToast.show(getApplicationContext(), getResources()
                                            .getString(R.string.network_out_of_date));

                                }

                            }

                            /**
                             * 2.若:请求成功,调用该方法
                             * ResponseInfo<String>:请求响应返回的信息内容<br>
                             * responseInfo.result:就是获取请求响应的数据<br>
                             */
                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {// 请求成功
                                if (arg0.result.equals("{\"updateCartNum\":\"please-login\"}")) {

                                    startActivityForResult(new Intent(getApplicationContext(),
                                            LoginActivity.class), 520);

                                } else if (arg0.result.equals("{\"updateCartNum\":\"update-success\"}")) {

                                    loadCartDatas();

                                } else if (arg0.result.equals("{\"updateCartNum\":\"stock-less\"}")) {

                                    CustomToast.show(getApplicationContext(), "库存不足");

                                }

                            }

                        });

    }

    /**
     * 设置请求头参数
     */
    private RequestParams getParamsNum(int number, int productId, String sku1, String sku2, String
            sku3) {
        // Sends the cookie when a session exists, plus the product id, the new quantity and the
        // three sku values as form fields.
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId) && sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("productId", String.valueOf(productId));
        params.addBodyParameter("newNumber", String.valueOf(number));
        params.addBodyParameter("sku1", sku1);
        params.addBodyParameter("sku2", sku2);
        params.addBodyParameter("sku3", sku3);
        return params;

    }

    /**
     * 删除商品信息
     */
    public void deleteGoods() {
        // Posts the ids of the checked items; only the exact success reply sets deleteflag and
        // reloads, and every other outcome leaves the flag false.
        deleteRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://shop.example/cart/clearCartProduct", getDeleteParams(), new
                RequestCallBack<String>() {

                    // 3.若请求失败调用该方法
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        deleteflag = false;
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources().getString(R
                                    .string.network_null));

                        } else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R
                                    .string.network_out_of_date));

                        }

                    }

                    /**
                     * 2.若:请求成功,调用该方法
                     * ResponseInfo<String>:请求响应返回的信息内容<br>
                     * responseInfo.result:就是获取请求响应的数据<br>
                     */
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {// 请求成功

                        if (arg0.result.equals("{\"clearCartProduct\":\"clear-success\"}")) {

                            CustomToast.show(getApplicationContext(), "删除成功");

                            // Must be set before loadCartDatas, whose reply handler reads it to
                            // prune checkList.
                            deleteflag = true;
                            loadCartDatas();

                        } else if (arg0.result.equals("{\"clearCartProduct\":\"please-login\"}")) {

                            deleteflag = false;
                            startActivityForResult(new Intent(getApplicationContext(),
                                    LoginActivity.class), 520);

                        } else {

                            deleteflag = false;
                            CustomToast.show(getApplicationContext(), "删除失败");

                        }
                    }

                });

    }

    /**
     * 设置请求头参数
     */
    private RequestParams getDeleteParams() {

        // Collects the cart id of each checked item and sends the map's text with '=' replaced by
        // ':'. Example: ids 12 and 7 give "{cartId=[12, 7]}", sent as "{cartId:[12, 7]}"; with an
        // empty cart the value is "{}".
        cartmap = new HashMap<String, String>();
        listCartId = new ArrayList<Integer>();
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId) && sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }

        if (!cartsgoods.isEmpty()) {

            for (int i = 0; i < checkList.size(); i++) {

                for (int j = 0; j < checkList.get(i).size(); j++) {

                    if (checkList.get(i).get(j)) {

                        listCartId.add(cartsgoods.get(i).getCart().get(j).getCartId());

                    }

                }

            }

            cartmap.put("cartId", listCartId.toString());

        }

        params.addBodyParameter("clearCart", cartmap.toString().replace("=", ":"));
        return params;

    }

    /**
     * 统计商品总价格
     */
    private void getGoodsAllPrice() {
        // Adds the subtotals of the checked items and shows them to two decimals, e.g. 19.9 and 5
        // give "24.90". With an empty cart the label keeps its previous text.
        sumPrice = 0;
        if (!cartsgoods.isEmpty()) {
            for (int i = 0; i < cartsgoods.size(); i++) {
                for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {
                    // Relies on checkList having the same shape as cartsgoods; a shorter list
                    // would throw here.
                    if (checkList.get(i).get(j)) {
                        sumPrice = sumPrice + cartsgoods.get(i).getCart().get(j).getSubtotal();
                    }
                }
            }
            allprice.setText(String.format("%.2f", sumPrice));
        }
    }

    /**
     * 生成iOS风格的Dialog弹出框
     */
    private void showiosdialog() {
        // Asks for confirmation; only the positive button calls deleteGoods, and the negative
        // handler does nothing.
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示").setMsg("确定要删除所选的商品吗")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGoods();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        iosdialog.show();
    }

    /**
     * 得到购物车商品的总件数
     */
    public void getGoodsAllNumber() {
        // Sums item quantities rather than counting items, e.g. one item with quantity 2 and
        // another with 3 give 5. The sum is stored and broadcast only when the cart is not empty.
        allNumber = 0;
        if (!cartsgoods.isEmpty()) {
            for (int i = 0; i < cartsgoods.size(); i++) {
                for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {

                    allNumber = allNumber + cartsgoods.get(i).getCart().get(j).getQuantity();

                }
            }

            // 保存购物车商品数量
            editor.putInt("goodsnumber", allNumber);
            editor.commit();

            Intent intent = new Intent("android.intent.shopper.number");
            intent.putExtra("number", allNumber);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }

    }

    /**
     * Groups the checked items by shop for the order screen, copying each into a new Cart. A shop
     * with nothing checked yields an empty map, which is removed below, and orderKey gets the shop
     * name once per checked item before duplicates are removed.
     */
    public void saveOrderInfo() {

        if (!cartsgoods.isEmpty()) {

            if (!orderDatas.isEmpty()) {
                orderDatas.clear();
            }

            if (!orderKey.isEmpty()) {
                orderKey.clear();
            }

            for (int i = 0; i < cartsgoods.size(); i++) {

                orderMap = new HashMap<String, List<Cart>>();
                orderCart = new ArrayList<Cart>();

                for (int j = 0; j < cartsgoods.get(i).getCart().size(); j++) {

                    if (checkList.get(i).get(j)) {

                        cart = new Cart();
                        cart.setCartImages(cartsgoods.get(i).getCart().get(j).getCartImages());
                        cart.setSku1(cartsgoods.get(i).getCart().get(j).getSku1());
                        cart.setSku2(cartsgoods.get(i).getCart().get(j).getSku2());
                        cart.setSku3(cartsgoods.get(i).getCart().get(j).getSku3());
                        cart.setPrice(cartsgoods.get(i).getCart().get(j).getPrice());
                        cart.setProductName(cartsgoods.get(i).getCart().get(j).getProductName());
                        cart.setQuantity(cartsgoods.get(i).getCart().get(j).getQuantity());
                        cart.setCartId(cartsgoods.get(i).getCart().get(j).getCartId());
                        cart.setSubtotal(cartsgoods.get(i).getCart().get(j).getSubtotal());
                        cart.setSellerId(cartsgoods.get(i).getCart().get(j).getSellerId());
                        cart.setProductId(cartsgoods.get(i).getCart().get(j).getProductId());
                        orderKey.add(cartsgoods.get(i).getSellerShopName());
                        orderCart.add(cart);
                        // Repeated for every checked item of the shop with the same list, so the
                        // map ends up with a single entry.
                        orderMap.put(cartsgoods.get(i).getSellerShopName(), orderCart);

                    }

                }

                orderDatas.add(orderMap);

            }

            // After a removal the scan restarts at index 0, because later entries have shifted
            // down.
            for (int i = 0; i < orderDatas.size(); ) {
                if (orderDatas.get(i).isEmpty()) {
                    orderDatas.remove(i);

                    i = 0;
                    // 相当于直接跳到下一次循环
                    continue;
                }
                i++;
            }

            /** 删除相同的键值对 */
            for (int k = 0; k < orderKey.size(); k++) {

                // Walking backwards lets removals happen without skipping entries, and the first
                // occurrence is kept: ["A", "A", "B"] becomes ["A", "B"].
                for (int l = orderKey.size() - 1; l > k; l--) {

                    if (orderKey.get(k).equals(orderKey.get(l))) {

                        orderKey.remove(l);

                    }

                }

            }

        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        // Opens the detail screen with the identifiers of the tapped item; returning false does
        // not mark the click as consumed.
        Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("productId", cartsgoods.get(groupPosition).getCart().get(childPosition)
                .getProductId());
        bundle.putInt("ptypeId", cartsgoods.get(groupPosition).getCart().get(childPosition).getPtypeId());
        bundle.putInt("clothingId", cartsgoods.get(groupPosition).getCart().get(childPosition)
                .getClothingId());
        bundle.putString("productNo", cartsgoods.get(groupPosition).getCart().get(childPosition)
                .getProductNo());
        if (cartsgoods.get(groupPosition).getCart().get(childPosition).getAccessoryId() != 0) {
            bundle.putInt("accessoryId", cartsgoods.get(groupPosition).getCart().get(childPosition)
                    .getAccessoryId());
        } else {

            bundle.putInt("accessoryId", 0);

        }
        intent.putExtras(bundle);
        startActivity(intent);

        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still held, so its work stops when the screen is destroyed, and
        // drops the handles.
        super.onDestroy();
        if (cartRequest != null) {
            cartRequest.cancel();
            cartRequest = null;
        }

        if (updateNumRequest != null) {
            updateNumRequest.cancel();
            updateNumRequest = null;
        }

        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }

    }


}
