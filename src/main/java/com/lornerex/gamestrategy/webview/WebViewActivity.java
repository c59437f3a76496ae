/*
 * Hosts a web page in a WebView: onCreate builds the layout, registers CommandReceiver, wires the
 * WebView with its JavaScript bridge, clients and listeners, then loads the start path with
 * NetworkUtil parameters appended. showState switches between loading, loaded and retry screens
 * and, from webView.canGoBack, chooses which header controls and footer appear, using flags that
 * updateDownloadButtons, AppInfoLoader and setControlsHidden set. Back presses walk the page
 * history, then need a second press within two seconds to exit. Downloads go through
 * DownloadManager and add one point to a per-device counter in SharedPrefs.
 */
package com.lornerex.gamestrategy.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.update.DownloadManager;
import com.lornerex.gamestrategy.update.UpdateChecker;
import com.lornerex.gamestrategy.prefs.SharedPrefs;
import com.lornerex.gamestrategy.c.AppUtils;
import com.gl.prjw.gamestrategy.R;
import com.qihoo.gamehome.http.HttpAgentImpl;
import com.qihoo.psdk.floating.LogUtil;
import com.qihoo.gamehome.util.NetworkUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public class WebViewActivity extends Activity {
    protected TextView titleView = null;
    private SharedPrefs localStore;
    View footerBar;
    /**
     * Set by AppInfoLoader from a background thread and zero until then; showState shows the
     * footer only when it is non-zero and the game is not installed.
     */
    long appSize;
    public View startButton;
    private View slidButton;
    public View downloadButton;

    public View backButton;
    public WebView webView = null;
    private View loadingParent = null;
    private View loadingLayout = null;
    private View retryButton = null;
    private View rightIcon = null;
    private Button footerDownloadButton = null;
    FullscreenableChromeClient chromeClient = null;
    /**
     * Uptime in milliseconds of the last back press that showed the exit tip; 0 means none is
     * pending.
     */
    private float lastBackPressTime = 0;
    private Handler handler = new Handler();
    private BroadcastReceiver commandReceiver = new CommandReceiver(this);

    /**
     * A point is added only when the network is up; offline, only the error toast appears and
     * nothing is counted.
     */
    final void downloadGame(Context context, String downloadUrl, String filename) {
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            addIntegral();
            DownloadManager.getInstance().startDownloadFromUrl(context, downloadUrl, filename);
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_error_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches and decodes the image over the network synchronously, so it has to run off the UI
     * thread, as AppInfoLoader does; any failure returns null and the stream is closed in finally
     * either way.
     */
    final Drawable loadDrawable(String src) {
        Drawable drawable = null;
        InputStream is = null;
        try {
            URL url = new URL(src);
            Object content = url.getContent();
            is = (InputStream) content;
            drawable = Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            System.out.println("Exc=" + e);
        } finally {
            HttpAgentImpl.closeQuietly(is);
        }
        return drawable;
    }

    /**
     * Looks the buttons up again on each call, then shows start or download according to whether
     * the package stored through AppUtils is installed. The header buttons are swapped only while
     * rightIcon is hidden, that is on the first page, and startShown records the choice for
     * showState; controlsHidden overrides both at the end.
     */
    final void updateDownloadButtons() {
        footerDownloadButton = (Button) findViewById(R.id.download_btn_footer);
        downloadButton = findViewById(R.id.downloadBtn);
        startButton = findViewById(R.id.startBtn);

        final String curPkgName = AppUtils.getCurPackageName(this);
        
        if (NetworkUtil.isAppInstalled(curPkgName)) {
            if (rightIcon.getVisibility() != View.VISIBLE) {
                startButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
                startShown = true;
            }
            footerDownloadButton.setText(getString(R.string.down_game));
            final View.OnClickListener clickListener = new StartGameClickListener(this);
            startButton.setOnClickListener(clickListener);
            gameInstalled = true;
            // An installed game needs no download footer.
            footerBar.setVisibility(View.GONE);
        } else {
            footerDownloadButton.setText(getString(R.string.down_game));
            if (rightIcon.getVisibility() != View.VISIBLE) {
                startButton.setVisibility(View.INVISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                startShown = false;
            }
            // One listener serves both the header and the footer download buttons.
            View.OnClickListener listener = new DownloadGameClickListener(this);
            downloadButton.setOnClickListener(listener);
            footerDownloadButton.setOnClickListener(listener);
        }

        if (controlsHidden) {
            downloadButton.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    protected String getHtmlPath() {
        return getResources().getString(R.string.html_path);
    }

    /**
     * Hook run in onCreate after the views exist and before the first load; empty here.
     */
    protected void onBeforeLoad() {
    }

    /**
     * 1 shows the loading spinner, 2 the page and 3 the retry button; any other value leaves those
     * views as they are but still updates the header below.
     */
    public void showState(int state) {
        if (state == 1) {
            setViewVisible(webView, false);
            setViewVisible(loadingParent, true);
            setViewVisible(loadingLayout, true);
            setViewVisible(retryButton, false);
        } else if (state == 2) {
            setViewVisible(webView, true);
            setViewVisible(loadingParent, false);
            setViewVisible(loadingLayout, false);
            setViewVisible(retryButton, false);

        } else if (state == 3) {
            setViewVisible(webView, false);
            setViewVisible(loadingParent, true);
            setViewVisible(loadingLayout, false);
            setViewVisible(retryButton, true);
        }
        // With page history the header shows back and the right icon instead of start or download,
        // and the footer appears for an uninstalled game whose size is known.
        if (webView.canGoBack() == true) {
            backButton.setVisibility(View.VISIBLE);
            slidButton.setVisibility(View.GONE);
            if (!controlsHidden) {
                rightIcon.setVisibility(View.VISIBLE);
            }

            downloadButton.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            if (!gameInstalled && 0 != appSize) {
                footerBar.setVisibility(View.VISIBLE);
            }
        } else {
            // On the first page the button last chosen by updateDownloadButtons comes back via
            // startShown; with controlsHidden the header is left unchanged.
            if (!controlsHidden) {
                backButton.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);

                if (startShown) {
                    downloadButton.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.INVISIBLE);
                }
                footerBar.setVisibility(View.GONE);
            }
        }
    }

    public void setViewVisible(View v, boolean visible) {
        // Hiding uses GONE, not INVISIBLE, so the view also gives up its layout space.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    private boolean controlsHidden = false;

    /**
     * Only read later by showState and updateDownloadButtons; it changes no visibility by itself.
     */
    public void setControlsHidden(boolean hide) {
        controlsHidden = hide;
    }

    protected String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    /**
     * Last URL passed to loadPage, kept even when the network is down.
     */
    String currentUrl = "";
    boolean reloadPending = false;

    public void loadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
            Log.d("WebViewBaseActivity", "[loadUrlWithLoading]" + url);
            // Offline, download URLs skip the retry screen so the current page stays visible; the
            // toast shows either way.
            if (!AppUtils.isNetworkConnected(this)) {
                if (!AppUtils.isDownloadUrl(url)) {
                    showState(3);
                }
                Toast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(url)) {
                    Log.d("WebViewBaseActivity", "[refreshView(ON_PAGE_START)]" + currentUrl);
                    if (!AppUtils.isDownloadUrl(url)) {
                        showState(1);
                    }
                    reloadPending = false;
                    loadUrlWithParams(currentUrl);
                }
            }
        }
    }

    /**
     * Appends NetworkUtil's parameters with "&" or "?", e.g. "a.html?x=1" becomes "a.html?x=1&"
     * plus the parameters, and "a.html" becomes "a.html?" plus them.
     */
    private void loadUrlWithParams(String url) {
        if (url != null) {
            if (url.contains("?")) {
                url += "&" + NetworkUtil.getUrlParams();
            } else {
                url += "?" + NetworkUtil.getUrlParams();
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Returns false only when there is no receiver; the filter matches the
     * "GameStrategy_MainActivity" action.
     */
    public boolean registerCommandReceiver() {
        if (commandReceiver == null) {
            return false;
        }
        IntentFilter intentFilter = new IntentFilter("GameStrategy_MainActivity");
        registerReceiver(commandReceiver, intentFilter);
        return true;
    }

    public void unregisterCommandReceiver() {
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
        }
    }

    /**
     * Starts a loader only while infoLoaded is false; AppInfoLoader sets the flag when its request
     * ends.
     */
    final void loadAppInfo() {
        if (infoLoaded) return;
        new AppInfoLoader(this).start();
    }

    boolean infoLoaded = false;

    void initLocalStore() {
        localStore = new SharedPrefs(getApplicationContext());

    }

    /**
     * Builds a key from the package name of GSMainActivity.instance: dots become underscores and
     * the result is cut to 64 characters, e.g. "com.a.b" gives "com_a_b"; a null name becomes the
     * text "null".
     */
    public static String getPackageKey() {
        String pkgName = GSMainActivity.instance.getPackageName();
        if (pkgName == null) {
            pkgName = "null";
        }
        pkgName = pkgName.replaceAll("\\.", "_");
        if (pkgName.length() > 64) {
            pkgName = pkgName.substring(0, 64);
        }
        return pkgName;
    }

    // A second back press within two seconds lets the activity exit
    private boolean confirmExit() {
        // Returns true to swallow the press. The first press, or one more than 2000 ms after the
        // last, records the time and shows the tip; a press within 2000 ms resets the timer and
        // returns false. E.g. presses at 10000 and 11500 ms exit, while 10000 and 12500 ms show
        // the tip twice.
        if (lastBackPressTime <= 0) {
            lastBackPressTime = SystemClock.uptimeMillis();
            Toast.makeText(this, R.string.exit_tip, 2000).show();
            return true;
        } else {
            if (SystemClock.uptimeMillis() - lastBackPressTime > 2000.0f) {
                lastBackPressTime = SystemClock.uptimeMillis();
                Toast.makeText(this, R.string.exit_tip, 2000).show();
                return true;
            }
        }
        lastBackPressTime = 0;
        return false;
    }

    boolean gameInstalled = false;
    private boolean startShown = false;

    /**
     * Must follow setContentView; updateDownloadButtons needs rightIcon and footerBar found just
     * above, and initWebView runs last so webView exists before loadPage.
     */
    void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        slidButton = findViewById(R.id.slid_btn);
        footerBar = findViewById(R.id.footer_bar);
        loadingParent = findViewById(R.id.loadingparent);
        retryButton = findViewById(R.id.RetryBtn);
        loadingLayout = findViewById(R.id.loadinglayout);
        backButton = findViewById(R.id.back);
        rightIcon = findViewById(R.id.right_icon);

        findViewById(R.id.close_footer).setOnClickListener(new CloseFooterClickListener(this));

        retryButton.setOnClickListener(new RetryClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        backButton.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);

        rightIcon.setOnClickListener(new RightIconClickListener(this));
        updateDownloadButtons();
        initWebView();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings ws = webView.getSettings();

        // JavaScript must be on for page scripts and the AndroidWebview bridge; DOM storage,
        // database and app cache let the page keep data locally.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setDownloadListener(new PageDownloadListener(this));

        // Makes MyJavaScriptInterface's public methods callable from page script as the global
        // object AndroidWebview.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "AndroidWebview");
        webView.setWebViewClient(new GameWebViewClient(this));
        // Kept in a field because onActivityResult, onKeyUp and onPause reach the upload callback
        // and the custom view through it.
        chromeClient = new FullscreenableChromeClient(this);

        webView.setWebChromeClient(chromeClient);

        webView.setOnKeyListener(new WebViewKeyListener(this));
    }

    protected void addIntegral() {
        if (localStore != null) {
            // The counter key is the device's unique number plus "-points"; the stored text is
            // parsed as a long and incremented, e.g. "4" becomes "5", and an absent value starts
            // at "1".
            String key = NetworkUtil.getUniqueNo(this) + "-points";
            String points = localStore.get(key);
            if (TextUtils.isEmpty(points)) {
                points = "1";
            } else {
                long p = Long.parseLong(points);
                p++;
                points = String.valueOf(p);
            }
            localStore.put(key, points);
            Toast.makeText(getApplicationContext(), R.string.IntegralTips, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts a new zoom controller whose controls are GONE into WebView's private
     * mZoomButtonsController field through reflection; if the field is absent, the failure is only
     * printed and nothing changes.
     */
    public void hideZoomControl(View webView) {
        Field field = null;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(webView, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the chooser's request code is handled; a cancelled pick or missing intent sends
        // null so the page's upload still completes, and the field is cleared for the next pick.
        if (requestCode == chromeClient.FILECHOOSER_RESULTCODE) {
            if (null == chromeClient.mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            chromeClient.mUploadMessage.onReceiveValue(result);
            chromeClient.mUploadMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Page history is used up first; only on the first page does confirmExit decide whether to
        // exit.
        if (webView.canGoBack() == true) {
            webView.goBack();
        } else {
            boolean confirm = confirmExit();
            if (!confirm) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WebViewBaseActivity", "onCreate");
        // Must precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        registerCommandReceiver();
        // The store must exist before initViews, since the download listeners can call
        // addIntegral.
        initLocalStore();
        initViews();
        final String url = getHtmlPath();
        onBeforeLoad();
        loadPage(url);
        setTitleText(getAppName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("WebViewBaseActivity", "onDestroy");
        unregisterCommandReceiver();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Any key release while a custom view is full screen closes it and consumes the event.
        if (chromeClient != null && chromeClient.mCustomView != null) {
            chromeClient.onHideCustomView();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are checked separately, and every selection is reported as handled.
        if (item.getItemId() == R.id.check_update) {
            UpdateChecker.getInstance(this).checkForUpdate(this, true, false);
        }
        if (item.getItemId() == R.id.exit) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // On devices matched by AppUtils.isM040Device the full-screen view is closed before
        // pausing.
        if (AppUtils.isM040Device()) {
            if (chromeClient != null && chromeClient.mCustomView != null) {
                chromeClient.onHideCustomView();
            }
        }
        // Calls WebView.onPause by name through reflection, so a missing method is only logged.
        invokeWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // Calls a no-argument WebView method by name through reflection
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
                LogUtil.warn("No such method: " + methodName, e.toString());
            } catch (IllegalAccessException e) {
                LogUtil.warn("Illegal Access: " + methodName, e.toString());
            } catch (InvocationTargetException e) {
                LogUtil.error("Invocation Target Exception: " + methodName, e.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        // Refreshes the buttons on return, since the game may have been installed or removed
        // meanwhile.
        updateDownloadButtons();
    }
}
