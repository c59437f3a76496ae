/*
 * Shows the user's installed games in a list backed by LocalGameAdapter and LocalGameDb.
 * GameListController switches between the list and its loading, error and empty views. onCreate
 * builds the views and registers a receiver for the update broadcasts. It restarts a pending
 * LocalGameManager load and then refreshes once. refreshGameList reads every row from the database
 * and picks what to show, based on whether a load is still running and whether the device is
 * online.
 */
package com.lornerex.gamestrategy.localgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.GameListController;
import com.gl.prjw.gamestrategy.R;

import java.util.ArrayList;

public class MyGameActivity extends Activity {
    LocalGameAdapter adapter;
    private ListView gameListView;

    private final String tag = "MyGameActivity";
    /**
     * Created with the activity but only usable after initViews calls init on it.
     */
    GameListController controller = new GameListController();

    /**
     * Both actions are added to the same filter, so updateReceiver receives either broadcast.
     */
    private final String localGameUpdateAction = "LOCAL_GAME_INFO_UPDATE";
    private final String redDotUpdateAction = "RED_DOT_NUMBER_UPDATE";

    private TextView titleView;

   private BroadcastReceiver updateReceiver = new GameUpdateReceiver(this);

    void refreshGameList() {
        // Does nothing before initViews has created the adapter.
        if(adapter != null) {
            // Reads the whole table on the calling thread each time.
            ArrayList localGameList = LocalGameDb.getInstance().queryAll();
            if(LocalGameManager.getInstance().isLoading()) {
                // While loading, rows already stored are shown at once. With none stored, an
                // offline device gets the toast and the error view, and an online one gets the
                // loading view.
                if(localGameList != null && localGameList.size() != 0) {
                    this.adapter.setItems(localGameList);
                    this.adapter.notifyDataSetChanged();
                } else if(!com.lornerex.gamestrategy.update.AppUtils.isNetworkAvailable(this.getApplicationContext())) {
                    Toast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
                    this.controller.showErrorView();
                } else {
                    this.controller.showLoadingView();
                }
            } else if(localGameList != null && localGameList.size() != 0) {
                this.adapter.setItems(localGameList);
                this.adapter.notifyDataSetChanged();
            } else {
                this.controller.showEmptyView();
            }
      }

   }

    private void initViews() {
        this.titleView = (TextView)this.findViewById(R.id.title);
        this.titleView.setText(this.getResources().getString(R.string.tab_name_mygames));
        // The listener argument is passed as null.
        this.adapter = new LocalGameAdapter(this, null);
        this.gameListView = (ListView) this.findViewById(R.id.mygame);
        this.gameListView.setAdapter(this.adapter);
        // Runs after the list view has its adapter, and before the callbacks are set, since those
        // are set on the initialised controller.
        this.controller.init(this);
        this.controller.setEmptyCallback(new EmptyViewCallback(this));
        this.controller.setErrorCallback(new ErrorViewCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mygame);
        initViews();
        IntentFilter updFilter = new IntentFilter();
        updFilter.addAction(this.localGameUpdateAction);
        updFilter.addAction(this.redDotUpdateAction);
        // Registered before load() and the first refresh, so any update broadcast sent after this
        // point reaches updateReceiver.
        this.registerReceiver(this.updateReceiver, updFilter);
        // a load left pending, by an offline start say, starts again
        if(LocalGameManager.getInstance().isLoading()) {
            LocalGameManager.getInstance().load();
        }
        // Shows whatever the database already holds without waiting for a broadcast.
        refreshGameList();
    }
    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate; a receiver left registered past onDestroy would
        // keep this activity reachable.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
