/*
 * Starts MyGameActivity from the held GSMainActivity on any broadcast it gets. GSMainActivity
 * registers it for CHANGE_TO_SECOND_TAB in onCreate and unregisters it in onDestroy.
 */
package com.lornerex.gamestrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lornerex.gamestrategy.localgame.MyGameActivity;

/**
 * The page's showGameDownloadTab: opens the my-games tab.
 */
class SecondTabReceiver extends BroadcastReceiver {
    final GSMainActivity activity;

    SecondTabReceiver(GSMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.startActivity(new Intent(activity, MyGameActivity.class));
    }
}
