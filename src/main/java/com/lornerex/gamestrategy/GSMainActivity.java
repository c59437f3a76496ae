package com.lornerex.gamestrategy;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.lornerex.gamestrategy.localgame.LocalGameManager;
import com.lornerex.gamestrategy.update.UpdateChecker;
import com.lornerex.gamestrategy.webview.WebViewActivity;
import com.qihoo.gamehome.service.MsgCenterController;

/**
 * The launcher: the strategy page, or the page a push notification opened it on.
 */
public class GSMainActivity extends WebViewActivity {
    /**
     * Set in onCreate and cleared in onDestroy, as is instance, so both are null whenever no main
     * activity is alive.
     */
    public static GSMainActivity activity;
    public static GSMainActivity instance;
    /**
     * Computed once, when the class loads, from the external storage root; a root of /sdcard gives
     * "/sdcard/gl/".
     */
    public static String downloadDir = Environment.getExternalStorageDirectory() + "/gl/";

    private BroadcastReceiver tabReceiver = new SecondTabReceiver(this);

    @Override
    protected String getHtmlPath() {
        // a push notification passes its click url as the intent's data; an empty one opens the start page
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getDataString())) {
            return getIntent().getDataString();
        }
        return super.getHtmlPath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so both are already set while the base class builds the page.
        activity = this;
        instance = this;
        super.onCreate(savedInstanceState);
        // Paired with the unregisterReceiver in onDestroy. Android throws if a receiver that is
        // not registered gets unregistered.
        registerReceiver(tabReceiver, new IntentFilter("CHANGE_TO_SECOND_TAB"));
        UpdateChecker.getInstance(this).checkIfDue(this);
        new MsgCenterController(this).startService();
        LocalGameManager.getInstance().load();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tabReceiver);
        activity = null;
        instance = null;
        super.onDestroy();
    }
}
