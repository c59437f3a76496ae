/*
 * Finds the list and its three state views in an activity. Callers then pick which state view the
 * ListView shows while it has no rows, and set tap handlers on the empty and error views. init
 * must run first, because every other method uses the fields it sets.
 */
package com.lornerex.gamestrategy.c;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.gl.prjw.gamestrategy.R;

/**
 * Shows the loading, empty or error view where the game list would be; rows hide it.
 */
public class GameListController {
   private ListView listView;
   private View loadingView;
   private View emptyView;
   private View errorView;

   public void init(Activity activity) {
      this.listView = (ListView)activity.findViewById(R.id.mygame);
      this.loadingView = activity.findViewById(R.id.loading);
      this.emptyView = activity.findViewById(R.id.empty);
      this.errorView = activity.findViewById(R.id.error);
   }

   private void show(View stateView) {
      this.loadingView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.GONE);
      this.errorView.setVisibility(View.GONE);
      // setEmptyView makes the ListView show this view only while its adapter is empty. The three
      // views are hidden first, so only the chosen one can reappear.
      this.listView.setEmptyView(stateView);
   }

   public void showLoadingView() {
      show(this.loadingView);
   }

   public void showEmptyView() {
      show(this.emptyView);
   }

   public void showErrorView() {
      show(this.errorView);
   }

   public void setEmptyCallback(View.OnClickListener callback) {
      this.emptyView.setOnClickListener(callback);
   }

   public void setErrorCallback(View.OnClickListener callback) {
      this.errorView.setOnClickListener(callback);
   }
}
