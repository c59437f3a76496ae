/*
 * Chrome client for the activity's WebView that sends page file-upload requests to a system image
 * chooser and shows full-screen custom views, such as HTML5 video, in a container laid over the
 * window's decor view. Each openFileChooser variant stores the WebView callback in mUploadMessage
 * and starts the chooser with FILECHOOSER_RESULTCODE; WebViewActivity.onActivityResult later
 * delivers the picked Uri and clears the field. onShowCustomView saves the orientation, adds the
 * view and turns full screen on, and onHideCustomView undoes those steps. It also records the page
 * title and doubles the app cache quota when asked.
 */
package com.lornerex.gamestrategy.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.gl.prjw.gamestrategy.R;
import com.qihoo.gamehome.ui.safawebview.SafeWebChromeClient;

public class FullscreenableChromeClient extends SafeWebChromeClient {

    protected Activity mActivity = null;
    /**
     * Pending upload callback; non-null only between a chooser launch and the activity's
     * onActivityResult, which reports the Uri, or null on cancel, and resets it.
     */
    public ValueCallback mUploadMessage;

    /**
     * Request code that WebViewActivity.onActivityResult reads from this field, so changing it
     * here needs no other edit.
     */
    public int FILECHOOSER_RESULTCODE = 10;

    public String mWebTitle;


    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;

    }

    /**
     * All three overloads ignore acceptType and capture and ask for images only; they differ just
     * in the signature the WebView calls.
     */
    public void openFileChooser(ValueCallback uploadMsg) {

        if (mActivity != null) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, mActivity.getString(R.string.choose_bitmap)),
                    FILECHOOSER_RESULTCODE);
        }
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (mActivity != null) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, mActivity.getString(R.string.choose_bitmap)),
                    FILECHOOSER_RESULTCODE);
        }
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        if (mActivity != null) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, mActivity.getString(R.string.choose_bitmap)),
                    FILECHOOSER_RESULTCODE);
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN on the window; when turning it off it also resets system UI
     * visibility so the status bar returns.
     */
    @SuppressLint("NewApi")
    private void setFullscreen(boolean enabled) {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(winParams);
    }

    public View mCustomView;
    private FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;

    private FrameLayout mContentView;

    @Override
    public void onHideCustomView() {
        if (mCustomView == null)
            return;

        // The full-screen flag is cleared while mCustomView is still set, so setFullscreen resets
        // that view's system UI flags before the reference is dropped.
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // Tells the WebView the custom view is gone, then restores the orientation saved in
        // onShowCustomView.
        mCustomViewCallback.onCustomViewHidden();

        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the requested space, e.g. 5 MB needed gives a 10 MB quota.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        mWebTitle = title;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        try {
            // Below API 14 the request is ignored and the callback is never invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Only one custom view at a time: a second request is refused by reporting it
                // hidden at once.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // Saved before the orientation changes so onHideCustomView can restore it.
                mOriginalOrientation = mActivity.getRequestedOrientation();
                FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
                mFullscreenContainer = new FullscreenHolder(this, mActivity);
                mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                mCustomView = view;
                setFullscreen(true);
                mCustomViewCallback = callback;
                mActivity.setRequestedOrientation(requestedOrientation);
            }
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Delegates with SCREEN_ORIENTATION_UNSPECIFIED, leaving the orientation free while the
        // view is shown.
        this.onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, callback);
    }

    private FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

}
