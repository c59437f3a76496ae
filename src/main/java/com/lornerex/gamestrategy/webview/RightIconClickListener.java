package com.lornerex.gamestrategy.webview;

import android.view.View;

/**
 * The home icon: back to the start page.
 */
class RightIconClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    RightIconClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // getHtmlPath can be overridden. In GSMainActivity it returns a notification's url when
        // the intent had one, so this icon reopens that page there.
        activity.loadPage(activity.getHtmlPath());
    }
}
