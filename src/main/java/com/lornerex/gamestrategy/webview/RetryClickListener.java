/*
 * A tap loads the activity's current url again through loadPage.
 */
package com.lornerex.gamestrategy.webview;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    RetryClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadPage(activity.currentUrl);
    }
}
