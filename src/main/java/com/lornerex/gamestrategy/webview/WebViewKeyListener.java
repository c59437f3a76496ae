/*
 * Consumes only the down event of the back key, and only when the page has history, stepping the
 * page back. Any other key, or back with no history, returns false.
 */
package com.lornerex.gamestrategy.webview;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key goes back in the page while it can.
 */
class WebViewKeyListener implements View.OnKeyListener {
    final WebViewActivity activity;

    WebViewKeyListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The matching up event of the back key still returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && activity.webView.canGoBack()) {
            activity.webView.goBack();
            return true;
        }
        return false;
    }
}
