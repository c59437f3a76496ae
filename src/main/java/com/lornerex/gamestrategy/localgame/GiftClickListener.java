/*
 * Click handler that calls the adapter's openGiftPage for its game. LocalGameAdapter attaches it
 * to the row's glIcon, which is shown only when a strategy url exists.
 */
package com.lornerex.gamestrategy.localgame;

import android.view.View;

class GiftClickListener implements View.OnClickListener {
   final LocalGameAdapter adapter;
   final LocalGameInfo info;

   GiftClickListener(LocalGameAdapter adapter, LocalGameInfo info) {
      this.adapter = adapter;
      this.info = info;
   }

   public void onClick(View view) {
      this.adapter.openGiftPage(this.info);
   }
}
