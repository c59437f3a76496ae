/*
 * Click handler that LocalGameAdapter puts on a row's game icon when the game has a strategy url.
 * Like GiftClickListener, it calls openGiftPage for its game.
 */
package com.lornerex.gamestrategy.localgame;

import android.view.View;

class StrategyClickListener implements View.OnClickListener {
   final LocalGameAdapter adapter;
   final LocalGameInfo info;

   StrategyClickListener(LocalGameAdapter adapter, LocalGameInfo info) {
      this.adapter = adapter;
      this.info = info;
   }

   public void onClick(View view) {
      this.adapter.openGiftPage(this.info);
   }
}
