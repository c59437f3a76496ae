/*
 * Shows one toast with a fixed message and duration on the bridge's context; showMessageEx posts
 * it through a Handler to delay the display.
 */
package com.lornerex.gamestrategy.webview;

import android.widget.Toast;

class DelayedToast implements Runnable {
    final String message;

    final int duration;
    final MyJavaScriptInterface jsInterface;

    DelayedToast(MyJavaScriptInterface jsi, String msg, int dur) {
        super();
        jsInterface = jsi;
        message = msg;
        duration = dur;
    }

    @Override
    public void run() {
        Toast.makeText(jsInterface.mContext, message, duration).show();
    }
}
