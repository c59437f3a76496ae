package com.lornerex.gamestrategy.webview;

import android.webkit.DownloadListener;

import com.lornerex.gamestrategy.GSMainActivity;

/**
 * A download that the page starts goes to the app's own downloader.
 */
class PageDownloadListener implements DownloadListener {
    final WebViewActivity activity;

    PageDownloadListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Every page download goes to downloadDir, whatever its type or size.
        activity.downloadGame(activity, url, GSMainActivity.downloadDir);
    }
}
