package com.seltanix;

import android.app.Application;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.module.AppApiModule;
import com.seltanix.module.AppComponent;
import com.seltanix.module.AppMainModule;
import com.seltanix.module.AppMainModule_ProvideApplicationFactory;
import com.seltanix.module.AppMainModule_ProvideBitmapUtilsFactory;
import com.seltanix.module.DaggerAppComponent;

/**
 * The app's Application (named in the manifest): builds the Dagger component, holds the one
 * BitmapUtils the screens share and the push client id the receiver hands in.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private AppMainModule appMainModule;
    private AppComponent appComponent;
    private BitmapUtils bitmapUtils;
    private String clientid;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appMainModule = new AppMainModule(this);
        appComponent = DaggerAppComponent.builder()
                .appMainModule(appMainModule)
                .appApiModule(new AppApiModule())
                .build();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The BitmapUtils configured by AppMainModule, made once on first use.
     */
    public synchronized BitmapUtils bitmapGlobalConfig() {
        if (bitmapUtils == null) {
            bitmapUtils = AppMainModule_ProvideBitmapUtilsFactory.create(appMainModule,
                    AppMainModule_ProvideApplicationFactory.create(appMainModule)).get();
        }
        return bitmapUtils;
    }

    /**
     * Push client id, null until the push service has reported one.
     */
    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
}
