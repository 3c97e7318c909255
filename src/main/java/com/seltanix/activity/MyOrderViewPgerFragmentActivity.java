package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.seltanix.fragment.MyAllOrderFragment;
import com.seltanix.fragment.OrderCancellFragment;
import com.seltanix.fragment.OrderComplGoodsFragment;
import com.seltanix.fragment.OrderDelGoodsFragment;
import com.seltanix.fragment.OrderEvlGoodsFragment;
import com.seltanix.fragment.OrderGiveUpFragment;
import com.seltanix.fragment.OrderObligationFragment;
import com.seltanix.fragment.OrderRecGoodsFragment;

/**
 * My orders: one page per order state, with the titles on a tab strip. The caller names the page
 * to open by one of the extras "pay", "deliver", "receipt" or "evaluate", whose value is the
 * page's index; without one the list of all orders opens.
 */
public class MyOrderViewPgerFragmentActivity extends AppCompatActivity {
    private final String[] titles = {"全部", "待付款", "待发货", "待收货", "待评价", "已完成", "已取消", "已放弃"};
    private final Fragment[] fragments = {new MyAllOrderFragment(), new OrderObligationFragment(),
            new OrderDelGoodsFragment(), new OrderRecGoodsFragment(), new OrderEvlGoodsFragment(),
            new OrderComplGoodsFragment(), new OrderCancellFragment(), new OrderGiveUpFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_view_pger_fragment);
        ViewPager viewPager = (ViewPager) findViewById(R.id.order_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // The pages are left by swiping or by the strip's neighbour titles, one at a time, so a
        // page is always made (as a neighbour) before it is shown; the cancelled, completed and
        // abandoned lists load when shown and need that.
        Intent intent = getIntent();
        viewPager.setCurrentItem(intent.getIntExtra("pay", intent.getIntExtra("deliver",
                intent.getIntExtra("receipt", intent.getIntExtra("evaluate", 0)))));
    }

    public void clickButton(View view) {
        finish();
    }
}
