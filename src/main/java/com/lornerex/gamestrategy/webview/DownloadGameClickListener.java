/*
 * A tap builds the app store's download redirect url for the current package, tagged with this app
 * as source and the package key as sub-source. It hands the url to the activity's downloader with
 * the shared download folder.
 */
package com.lornerex.gamestrategy.webview;

import android.view.View;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.c.AppUtils;

class DownloadGameClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    DownloadGameClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = "http://api.appstore.example/redirect/down?pname=" + AppUtils.getCurPackageName(activity)
                + "&from=gonglue&subfrom=" + WebViewActivity.getPackageKey();
        activity.downloadGame(activity, url, GSMainActivity.downloadDir);
    }
}
