/*
 * Keeps the created Application in a static field, so code without a Context can reach it, and
 * starts the app store helper client.
 */
package com.lornerex.gamestrategy;

import android.app.Application;
import android.content.Context;

import com.qihoo.appstore.zhushouhelper.ZhushouHelperClient;

public class GameStrategyApplication extends Application {
    private static GameStrategyApplication instance;

    public static GameStrategyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, both getInstance and getContext return null.
        instance = this;
        // binds the app store's helper service, which installSilent needs
        ZhushouHelperClient.getInstance().init(this);
    }
}
