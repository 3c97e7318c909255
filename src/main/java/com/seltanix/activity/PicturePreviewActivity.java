/*
 * Full-screen image gallery that reads a list of relative image paths and a start index from the
 * launching intent. It builds one zoomable PhotoView for each non-empty path and loads it from the
 * shop host through the shared BitmapUtils. It then pages through the images with a 1-based
 * counter such as "2/5", which onPageSelected keeps in sync.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.BaseApplication;
import com.seltanix.adapter.MyDetailViewPagerAdapter;
import com.seltanix.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.photo_viewPager)
    private HackyViewPager viewPager;
    @ViewInject(R.id.pager_position)
    private TextView tv;
    private List<ImageView> listImageViews;
    private MyDetailViewPagerAdapter adapter;
    private int position;
    private BitmapUtils bitmapUtils;
    private List<String> listUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview_activity);
        initView();
    }

    private void initView() {
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        listImageViews = new ArrayList<>();
        ViewUtils.inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            // The url extra must be a serializable List of strings; if it is missing, listUrl is
            // null and the loop below throws.
            listUrl = (List<String>) intent.getSerializableExtra("url");
            for (int i = 0; i < listUrl.size(); i++) {
                // Empty paths are skipped, so the page count can be smaller than the list.
                // Example: ["a.jpg", "", "b.jpg"] yields two pages, and index 1 shows b.jpg.
                if (!listUrl.get(i).equals("")) {
                    PhotoView photoView = new PhotoView(this);
                    photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Paths are relative and are appended to the fixed shop host.
                    bitmapUtils.display(photoView, "http://www.shop.example/" + listUrl.get(i));
                    listImageViews.add(photoView);
                }
            }
            adapter = new MyDetailViewPagerAdapter(listImageViews);
            viewPager.setOnPageChangeListener(this);
            viewPager.setAdapter(adapter);
            //设置显示的是第几张图片
            viewPager.setCurrentItem(position);
            // The counter is 1-based: position 0 with three pages shows 1/3.
            tv.setText(position + 1 + "/" + listImageViews.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same 1-based format as initView, counting only the non-empty images.
        tv.setText(position + 1 + "/" + listImageViews.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //代理返回功能
    public void callback(View view) {
        finish();
    }
}
