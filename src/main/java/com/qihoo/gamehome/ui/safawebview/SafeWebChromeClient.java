/*
 * A WebChromeClient that overrides nothing, so every callback keeps the platform default.
 */
package com.qihoo.gamehome.ui.safawebview;

import android.webkit.WebChromeClient;

public class SafeWebChromeClient extends WebChromeClient {
}
