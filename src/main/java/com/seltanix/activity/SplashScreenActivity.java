/*
 * Launch screen that initializes the push SDK and branches on the "isFirstFlag" value in the
 * "startApp" preferences. On a first run it shows the splash image for 2000 ms, then swaps to a
 * four-page ViewPager guide; tapping the last page opens MainActivity, saves the flag and
 * finishes. Later runs show the splash image for 2000 ms and then open MainActivity directly.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.adapter.MyDetailViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {
    @ViewInject(R.id.splash_img)
    private ImageView imageView;
    @ViewInject(R.id.splash_viewpager)
    private ViewPager viewPager;
    /**
     * Filled in onCreate in page order and handed to the adapter only once the delay has elapsed.
     */
    private List<ImageView> list = new ArrayList<ImageView>();
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash_screen);
        ViewUtils.inject(this);
        PushManager.getInstance().initialize(this.getApplicationContext());
        sp = getSharedPreferences("startApp", MODE_PRIVATE);
        editor = sp.edit();

        // A missing flag reads as false, so any run before the flag has been saved counts as a
        // first run.
        if (sp.getBoolean("isFirstFlag", false) == false) {
            imageView.setVisibility(View.VISIBLE);
            // The loop index picks each page's drawable; only index 3, the last page, gets a click
            // listener.
            for (int i = 0; i < 4; i++) {
                ImageView img = new ImageView(this);
                img.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                switch (i) {
                    case 0:
                        img.setImageDrawable(getResources().getDrawable(R.drawable.page1));
                        break;
                    case 1:
                        img.setImageDrawable(getResources().getDrawable(R.drawable.page2));
                        break;
                    case 2:
                        img.setImageDrawable(getResources().getDrawable(R.drawable.page3));
                        break;
                    case 3:
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                // The flag is written only from this tap, so leaving the guide any
                                // other way shows it again on the next launch.
                                editor.putBoolean("isFirstFlag", true);
                                editor.commit();
                                SplashScreenActivity.this.finish();
                            }
                        });
                        img.setImageDrawable(getResources().getDrawable(R.drawable.page4));
                        break;
                }
                list.add(img);
            }

            // The Handler binds to the looper of the thread running onCreate, so the runnable
            // touches views on that same thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    imageView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    viewPager.setAdapter(new MyDetailViewPagerAdapter(list));
                }
            }, 2000); // time in milliseconds (2 seconds)
        } else {
            // Only the splash image is visible here; the guide pages are never built in this
            // branch.
            viewPager.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    SplashScreenActivity.this.finish();
                }
            }, 2000); // time in milliseconds (2 seconds)
        }

    }

}
