/*
 * Hosts four fragment tabs (home, category, shopper, mine) switched by a bottom radio group
 * through FragmentTabUtils, starting on index 0. A local broadcast updates the item-count badge,
 * HomeFragment's category buttons jump to the category tab, and onNewIntent can select a tab from
 * an extra. Pressing back twice within two seconds ends the process.
 */
package com.seltanix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seltanix.fragment.CategoryFragment;
import com.seltanix.fragment.HomeFragment;
import com.seltanix.fragment.MineFragment;
import com.seltanix.fragment.ShopperFragment;
import com.seltanix.utils.FragmentTabUtils;
import com.seltanix.view.NestRadioGroup;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements HomeFragment.CtgBtnClickListener, FragmentTabUtils.OnRgsExtraCheckedChangedListener {

    /**
     * Static and reassigned in each onCreate; its children are the tab buttons, with child 2 being
     * a FrameLayout that wraps its radio button.
     */
    public static NestRadioGroup group;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    private TextView tv;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private CategoryFragment mCategory = new CategoryFragment();
    private HomeFragment mHome = new HomeFragment();
    private ShopperFragment mShoper = new ShopperFragment();
    private MineFragment mineFragment = new MineFragment();
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        group = (NestRadioGroup) findViewById(R.id.main_page_bottom);
        tv = (TextView) findViewById(R.id.shopper_number);
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.shopper.number");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing number extra yields -1, which takes the else branch and is shown with
                // the same background as a count over 99.
                int goodsnumber = intent.getIntExtra("number", -1);
                if (goodsnumber == 0) {
                    // goodsnumber等于零就隐藏
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    // 1 to 99 uses the round badge; larger counts, for example 150, use the wider
                    // background.
                    if (goodsnumber > 0 && goodsnumber <= 99) {
                        tv.setBackgroundResource(R.drawable.shopper_number_round);
                    } else {
                        tv.setBackgroundResource(R.drawable.goods_number_many_background);
                    }
                    tv.setText(String.valueOf(goodsnumber));
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        // Home is added first and category second, matching the radio children 0 and 1 that
        // onCtgBtnClick and onNewIntent check.
        fragments.add(mHome);
        fragments.add(mCategory);
        fragments.add(mShoper);
        fragments.add(mineFragment);
        FragmentTabUtils fragmentTabUtils = new FragmentTabUtils(fragmentManager, fragments, R.id.id_content, group, 0);
        fragmentTabUtils.setOnRgsExtraCheckedChangedListener(this);
    }

    @Override
    public void onCtgBtnClick(int categoryNo) {
        mCategory.setCategory(categoryNo);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
    }

    @Override
    public void onRgsExtraCheckedChanged(NestRadioGroup radioGroup, int checkedId, int index) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // firstTime starts at 0, so the first press always shows the hint; for example,
                // presses at 10000 ms and 11500 ms are 1500 apart, so the second one exits.
                if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;// 更新firstTime
                    return true;
                } else {                                                    // 两次按键小于2秒时，退出应用
                    System.exit(0);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; extra 1 selects the home tab,
        // 2 finds the radio button inside the FrameLayout at child 2, and any other value leaves
        // the tab unchanged.
        setIntent(intent);
        if (intent.getIntExtra("homeFragment", -1) == 1) {
            ((RadioButton) group.getChildAt(0)).setChecked(true);
        } else if (intent.getIntExtra("homeFragment", -1) == 2) {
            group.findRadioButton((FrameLayout) group.getChildAt(2)).setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }
}
