/*
 * Its public methods are exposed to page script by WebViewActivity under the name
 * "AndroidWebview", letting the page open links in SGiftActivity, record the current game package,
 * copy text, show toasts at once or after a delay, query network and version details, and keep
 * string values in SharedPrefs. hasInstalled stores its package lookup in a field that openZhushou
 * reads, so openZhushou returns false unless hasInstalled found the package beforehand. Most
 * methods do nothing, or return an empty or false value, when the context is null.
 */
package com.lornerex.gamestrategy.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.lornerex.gamestrategy.prefs.SharedPrefs;
import com.lornerex.gamestrategy.c.AppStoreLauncher;
import com.lornerex.gamestrategy.c.AppUtils;
import com.qihoo.gamead.AdManager;
import com.qihoo.gamehome.util.NetworkUtil;

public class MyJavaScriptInterface {
    /**
     * Package-private so DelayedToast can show its toast on the same context.
     */
    Context mContext = null;
    private SharedPrefs mGiftUtils;
    private PackageInfo packageInfo = null;
    /**
     * Bound to the thread that builds this object, the UI thread in WebViewActivity.initWebView,
     * so delayed toasts run there.
     */
    private Handler mHandler = new Handler();

    public MyJavaScriptInterface(Context context) {
        mContext = context;
        mGiftUtils = new SharedPrefs(context);
    }

    public void openUrlOnNewWindow(final String url) {
        if (mContext != null) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(mContext, SGiftActivity.class);
                // A non-Activity context has no task to start into, so NEW_TASK is required there.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("libao_gl_url", url);
                mContext.startActivity(intent);
            }
        }
    }

    public void setGamePkg(String pkgname) {
        if (!TextUtils.isEmpty(pkgname)) {
            if (mContext != null) {
                // Stored through AppUtils, where AppInfoLoader and updateDownloadButtons read it
                // back.
                AppUtils.setCurPackageName(mContext, pkgname);
            }
        }
    }

    public String getUniqueNo() {
        return mContext == null ? "" : NetworkUtil.getUniqueNo(mContext);
    }

    @SuppressLint("NewApi")
    public void copyToClipboard(String value) {
        if (mContext != null && !TextUtils.isEmpty(value)) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Trimmed, so leading and trailing whitespace from the page is not copied.
            clipboard.setText(value.trim());
        }
    }

    public void openAd() {
        if (mContext != null) {
            AdManager.openAd(mContext);
        }
    }

    public String getInterfaceVersion() {
        String version = "";
        if (mContext != null) {
            try {
                // Gives this app's versionCode as decimal text, e.g. 42 becomes "42"; any lookup
                // failure leaves the empty string.
                version = Integer.toString(mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionCode);
            } catch (Exception e) {
            }
        }
        return version;
    }

    public String getInterfaceName() {
        return "GameStrategy_PackageInfo";
    }

    public boolean isNetworkAvailable() {
        return mContext == null ? false : AppUtils.isNetworkConnected(mContext);
    }

    public boolean hasInstalled() {
        boolean installed = false;
        try {
            // Each call overwrites the stored lookup; a missing package leaves the field null and
            // the method returns false.
            packageInfo = mContext.getPackageManager().getPackageInfo("com.qihoo.appstore", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo != null) {
            installed = true;
        }
        return installed;
    }

    public boolean openZhushou() {
        boolean canEnableOpenGift = false;
        if (mContext != null) {
            try {
                // Relies on the package info cached by hasInstalled()
                if (packageInfo != null) {
                    final int versionCode = packageInfo.versionCode;
                    // Three version bands: at or below the lower bound the store is opened and
                    // false returned; at or above the upper bound the result depends on
                    // AppUtils.isM9Device; versions strictly between return true without launching
                    // anything.
                    if (versionCode <= 109017501) {
                        AppStoreLauncher.openAppStore(mContext, 21);
                        canEnableOpenGift = false;
                    } else if (versionCode >= 109019801) {
                        if (AppUtils.isM9Device()) {
                            canEnableOpenGift = true;
                        } else {
                            AppStoreLauncher.openAppStore(mContext, 21);
                            canEnableOpenGift = false;
                        }
                    } else {
                        canEnableOpenGift = true;
                    }
                }
            } catch (Exception e) {
                // Any exception on this path yields true rather than false.
                canEnableOpenGift = true;
            }
        }
        return canEnableOpenGift;
    }

    public void showMessage(String message) {
        if (mContext != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showGameDownloadTab() {
        if (mContext != null) {
            // Only broadcasts the action; the tab switch happens in whatever receiver listens for
            // it.
            Intent intent = new Intent("CHANGE_TO_SECOND_TAB");
            mContext.sendBroadcast(intent);
        }
    }

    public void showMessageEx(final String message, String isLongShow, String delayTime) {
        if (mContext != null && !TextUtils.isEmpty(message)) {
            // Only the text "true", in any case, selects LENGTH_LONG; anything else, including
            // null, gives LENGTH_SHORT.
            int duration = "true".equalsIgnoreCase(isLongShow) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            long delay = 0;
            try {
                // The delay is in milliseconds as postDelayed expects, e.g. "1500" shows the toast
                // 1.5 s later.
                delay = Long.parseLong(delayTime);
            } catch (NumberFormatException e) {
                // an empty or non-numeric delay shows the message at once
            }
            mHandler.postDelayed(new DelayedToast(this, message, duration), delay);
        }
    }

    public void writeLocalValue(String key, String value) {
        // Keys and values go to SharedPrefs unchanged; readLocalValue returns whatever
        // SharedPrefs.get gives, including for a missing key.
        mGiftUtils.put(key, value);
    }

    public String readLocalValue(String key) {
        return mGiftUtils.get(key);
    }
}
