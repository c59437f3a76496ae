/*
 * Refreshes the activity's download and start buttons when a broadcast's "command" extra equals
 * "updateDownloadBtn", ignoring case. WebViewActivity registers it for the
 * "GameStrategy_MainActivity" action in onCreate and unregisters it in onDestroy; null intents,
 * empty commands and other commands are ignored.
 */
package com.lornerex.gamestrategy.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

class CommandReceiver extends BroadcastReceiver {
    final WebViewActivity activity;

    CommandReceiver(WebViewActivity wa) {
        super();
        activity = wa;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String value = intent.getStringExtra("command");
            if (!TextUtils.isEmpty(value)) {
                if (value.compareToIgnoreCase("updateDownloadBtn") == 0) {
                    Log.d("WebViewBaseActivity", "[mReceiver][updateDownloadBtn]");
                    activity.updateDownloadButtons();
                }
            }
        }
    }
}
