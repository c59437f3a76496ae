/*
 * A tap hides the activity's footer bar with GONE, so the bar also gives up its layout space;
 * nothing in this class shows it again.
 */
package com.lornerex.gamestrategy.webview;

import android.view.View;

class CloseFooterClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    CloseFooterClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerBar.setVisibility(View.GONE);
    }
}
