package com.lornerex.gamestrategy.localgame;

import android.view.View;

/**
 * A tap on the error view starts the load again.
 */
class ErrorViewCallback implements View.OnClickListener {
   final MyGameActivity activity;

   ErrorViewCallback(MyGameActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      // A new load starts before the refresh. If one is already running, load returns without
      // starting another.
      LocalGameManager.getInstance().load();
      this.activity.refreshGameList();
   }
}
