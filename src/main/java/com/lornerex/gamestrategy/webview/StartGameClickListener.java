/*
 * A tap launches the game whose package AppUtils reads from the activity, through
 * LocalGameAdapter.launchApp.
 */
package com.lornerex.gamestrategy.webview;

import android.view.View;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.localgame.LocalGameAdapter;

class StartGameClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    StartGameClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LocalGameAdapter.launchApp(activity, AppUtils.getCurPackageName(activity));
    }
}
