/*
 * Carries a name and an icon from an AppInfoLoader and, when run, writes them and the activity's
 * appSize into the footer's views, looking the views up on each run. appSize is taken as bytes and
 * converted to megabytes: 5242880 is passed to formatSize as 5.0.
 */
package com.lornerex.gamestrategy.webview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.prjw.gamestrategy.R;
import com.lornerex.gamestrategy.c.AppUtils;

/**
 * Shows the game's name, icon and size in the footer bar, on the UI thread.
 */
class AppInfoUiUpdater implements Runnable {
    final AppInfoLoader loader;
    final String name;
    final Drawable icon;

    AppInfoUiUpdater(AppInfoLoader loader, String name, Drawable icon) {
        this.loader = loader;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public void run() {
        // The activity is read from the loader when this runs, not captured when the updater is
        // made.
        WebViewActivity activity = loader.activity;
        ((TextView) activity.findViewById(R.id.footer_name)).setText(name);
        // A null icon leaves whatever image the footer already shows.
        if (icon != null) {
            ((ImageView) activity.findViewById(R.id.footer_icon)).setImageDrawable(icon);
        }
        ((TextView) activity.findViewById(R.id.footer_size)).setText(AppUtils.formatSize(activity.appSize / 1024f / 1024f));
    }
}
