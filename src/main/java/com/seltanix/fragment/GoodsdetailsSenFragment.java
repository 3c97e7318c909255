/*
 * Hosts the three product-detail tabs: picture-and-text details, parameters and reviews.
 * onCreateView creates one instance of each, keeps them in fragments in that order, and passes the
 * list, the container id and the injected radio group to FragmentTabUtils. SectionsPagerAdapter
 * serves the same list by position with matching titles.
 */
package com.seltanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.BaseFragment;
import com.seltanix.activity.R;
import com.seltanix.utils.FragmentTabUtils;
import com.seltanix.view.NestRadioGroup;

import java.util.ArrayList;

public class GoodsdetailsSenFragment extends BaseFragment {
    private ImgDetailsFragment imgDetailsFragment;//图文详情
    private GoodsFragment goodsFragment;//商品参数
    private GoodsAssesmentFragment goodsAssesmentFragment;//商品评价
    /**
     * The order here is the tab order; the titles in SectionsPagerAdapter rely on the same
     * positions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    @ViewInject(R.id.sencond_fragment_group)
   public static NestRadioGroup group;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sencond_details,null);
        ViewUtils.inject(this,view);

        imgDetailsFragment = new ImgDetailsFragment();
        goodsFragment = new GoodsFragment();
        goodsAssesmentFragment = new GoodsAssesmentFragment();
        fragments.add(imgDetailsFragment);
        fragments.add(goodsFragment);
        fragments.add(goodsAssesmentFragment);
        // getFragmentManager is the manager this fragment belongs to, not its child manager.
        new FragmentTabUtils(getFragmentManager(), fragments,R.id.sencond_fragment_layout, group,0);
        return view;
    }
    /**
     * Pages come from the enclosing fragments list, so it has items only after onCreateView has
     * run.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = {"图文详情","商品参数","商品评价"};
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            // The count comes from the titles, three, which must match the number of fragments or
            // getItem goes out of range.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


    }

}
