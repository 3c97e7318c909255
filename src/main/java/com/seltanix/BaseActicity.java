package com.seltanix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lidroid.xutils.ViewUtils;
import com.seltanix.module.AppComponent;

/**
 * Base of the activities whose fields Dagger injects: sets the layout, injects the views, then
 * hands the subclass the application's component, all before the subclass's onCreate goes on.
 */
public abstract class BaseActicity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ViewUtils.inject(this);
        setupActivityComponent(BaseApplication.getInstance().getAppComponent());
    }

    protected abstract int getLayoutId();

    protected abstract void setupActivityComponent(AppComponent appComponent);
}
