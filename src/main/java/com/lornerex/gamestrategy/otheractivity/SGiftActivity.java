/*
 * Loads the first non-empty of three string extras, checked in a fixed order, and falls back to
 * the start page when none is set.
 */
package com.lornerex.gamestrategy.otheractivity;

import android.os.Bundle;
import android.text.TextUtils;

import com.lornerex.gamestrategy.webview.WebViewActivity;

/**
 * Shows a gift, strategy or bbs page, without the game's download and start buttons.
 */
public class SGiftActivity extends WebViewActivity {
    private static final String[] URL_EXTRAS = {"libao_url", "libao_gl_url", "bbs_url"};

    @Override
    protected String getHtmlPath() {
        for (String extra : URL_EXTRAS) {
            String url = getIntent().getStringExtra(extra);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return super.getHtmlPath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when the base class's
        // onCreate runs.
        setControlsHidden(true);
        super.onCreate(savedInstanceState);
    }
}
