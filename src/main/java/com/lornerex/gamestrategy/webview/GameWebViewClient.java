/*
 * Hooks the activity's web view. Download links go to the app's own downloader instead of loading,
 * a finished page moves the screen to state 2 and loads the game's info, and a load error moves
 * the screen to state 3.
 */
package com.lornerex.gamestrategy.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.c.AppUtils;

class GameWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    GameWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (AppUtils.isDownloadUrl(url)) {
            activity.downloadGame(activity, url, GSMainActivity.downloadDir);
            // Returning true tells the WebView the url is handled, so it stays on the current
            // page; false lets it load the url itself.
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.showState(2);
        activity.loadAppInfo();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.showState(3);
    }
}
