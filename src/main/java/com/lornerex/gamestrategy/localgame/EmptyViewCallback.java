package com.lornerex.gamestrategy.localgame;

import android.view.View;

/**
 * A tap on the empty view refreshes the list.
 */
class EmptyViewCallback implements View.OnClickListener {
   final MyGameActivity activity;

   EmptyViewCallback(MyGameActivity activity) {
      this.activity = activity;
   }

   /**
    * Only re-reads the list; no new load is started.
    */
   public void onClick(View view) {
      this.activity.refreshGameList();
   }
}
