/*
 * Sets up app-wide state. attachBaseContext publishes the static instance and initializes
 * MyContext before any other component starts, and onCreate configures the global image loader to
 * fetch through OkHttpManager.resolve, with a placeholder for empty URIs. It also keeps the
 * activities that register themselves, so exit() can finish them all at once.
 */
package com.tallarel.user.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tallarel.user.R;
import com.tallarel.user.okhttp.OkHttpManager;

import java.io.IOException;
import java.io.InputStream;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口, 管理所有打开的Activity
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    /**
     * Kept in registration order; duplicates are allowed, and removeActivity drops only the first
     * match.
     */
    private List<Activity> activityList = new LinkedList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 广播接收器在onCreate之前创建, 它们已经要用到MyContext
        instance = this;
        MyContext.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 图片请求与网络请求一样, 按OkHttpManager的设置发往服务器; 没有地址时显示占位图
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.placeholder_image).build())
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Each network image URI is rewritten by resolve before the normal
                        // download, so a server override applies to images too.
                        return super.getStreamFromNetwork(OkHttpManager.resolve(imageUri), extra);
                    }
                }).build());
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有打开的Activity
     */
    public void exit() {
        // Loops over a copy so that a removeActivity call made while an activity finishes cannot
        // disturb the iteration.
        for (Activity activity : new LinkedList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
