/*
 * Fetches the current game's size, name and logo on a background thread, using the package name
 * stored through AppUtils as the query. The first entry of the JSON "data" array sets appSize on
 * the activity directly, while the name and the decoded logo go to AppInfoUiUpdater, posted
 * through downloadButton so they reach the UI thread. infoLoaded is set in finally once a request
 * was attempted, so loadAppInfo starts no further loader.
 */
package com.lornerex.gamestrategy.webview;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lornerex.gamestrategy.update.DownloadManager;
import com.lornerex.gamestrategy.c.AppUtils;

import org.json.JSONObject;

class AppInfoLoader extends Thread {
    final WebViewActivity activity;

    AppInfoLoader(WebViewActivity a) {
        super();
        activity = a;
    }

    @Override
    public void run() {
        final String pkgname = AppUtils.getCurPackageName(activity);
        if (!TextUtils.isEmpty(pkgname)) {
            final String url = "http://openboxcdn.appstore.example/mintf/getAppInfoByIds?pname=" + pkgname;
            final String response = DownloadManager.httpGet(activity, url);

            try {
                JSONObject json = new JSONObject(response);
                activity.appSize = json.getJSONArray("data").getJSONObject(0).optLong("size");
                final String name = json.getJSONArray("data").getJSONObject(0).optString("name");
                final String logoUrl = json.getJSONArray("data").getJSONObject(0).optString("logo_url");
                // Runs on this worker thread, so the network fetch of the logo stays off the UI
                // thread.
                final Drawable drawable = activity.loadDrawable(logoUrl);
                activity.downloadButton.post(new AppInfoUiUpdater(this, name, drawable));
            } catch (Exception e) {
            } finally {
                activity.infoLoaded = true;
            }
        }
    }
}
