/*
 * Refreshes the held MyGameActivity's game list on every broadcast it is registered for; it
 * ignores the intent's action and extras.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOCAL_GAME_INFO_UPDATE and RED_DOT_NUMBER_UPDATE both refresh the list.
 */
class GameUpdateReceiver extends BroadcastReceiver {
   final MyGameActivity activity;

   GameUpdateReceiver(MyGameActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      this.activity.refreshGameList();
   }
}
