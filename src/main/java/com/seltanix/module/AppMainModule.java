/*
 * Dagger module that holds the Application passed to its constructor and derives from it the
 * Resources and a configured BitmapUtils image loader, all as singletons.
 */
package com.seltanix.module;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.seltanix.activity.R;
import com.seltanix.utils.FileUtils;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppMainModule{
	
	/**
	 * Set once by the constructor and read by every provider here, so the module must be built
	 * with a non-null Application.
	 */
	private Application application;
	 public AppMainModule(Application application) {
	    this.application = application;
	 }
	
	 @Provides
	 @Singleton
	 protected Application provideApplication() {
	    return this.application;
	 }
	 
	 @Provides
	 @Singleton
	 protected Resources provideResources() {
	     return this.application.getResources();
	 }
    
    @Provides
    @Singleton
    protected BitmapUtils provideBitmapUtils(Application application) {
        // Images are cached on disk under FileUtils.getImagePath(), with an 8 MiB (8,388,608
        // bytes) memory cache and a 100 MiB disk cache.
        BitmapUtils bitmapUtils = new BitmapUtils(application, FileUtils.getImagePath(),8 * 1024 * 1024, 100 * 1024 * 1024);
        //设置默认加载失败图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullimage);
        //设置图片硬盘缓存有效期
        bitmapUtils.configDefaultCacheExpiry(7 * 24 * 60 * 60 * 1000);
        //是否显示原始图片
        bitmapUtils.configDefaultShowOriginal(true);
        //内存缓存图片的最大尺寸
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(application).scaleDown(3));
        //Bitmap格式
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        //复写生成文件名的方式
        bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
        //配置线程池大小
        bitmapUtils.configThreadPoolSize(5);
        return bitmapUtils;
    }
}
