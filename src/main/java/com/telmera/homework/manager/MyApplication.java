/*
 * Application that builds the shared Retrofit API and the cache at startup and publishes them,
 * along with itself, in static fields. Classes that read these statics rely on onCreate having
 * already run.
 */
package com.telmera.homework.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telmera.homework.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 应用入口：创建网络接口和文件缓存
 */
public class MyApplication extends Application {

    public static APIManager mAPiManager;
    public static CacheManager mCacheManager;
    /**
     * 用户已同意使用流量下载/播放，本次运行内不再提示
     */
    public static boolean isUseMobile = false;
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code reading instance, such as DataPool, finds it.
        instance = this;
        // 服务器地址：系统属性 homework.server 优先，否则用 base_url
        String baseUrl = System.getProperty("homework.server", getString(R.string.base_url));
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // 回调在主线程执行
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        mAPiManager = retrofit.create(APIManager.class);
        mCacheManager = new CacheManager(this);
    }
}
