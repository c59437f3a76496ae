/*
 * Click handler for a row's qdIcon. It launches the installed game through
 * LocalGameAdapter.launchApp and does nothing when the stored package name is null or empty.
 */
package com.lornerex.gamestrategy.localgame;

import android.text.TextUtils;
import android.view.View;

class LaunchClickListener implements View.OnClickListener {
   final LocalGameAdapter adapter;
   final LocalGameInfo info;

   LaunchClickListener(LocalGameAdapter adapter,LocalGameInfo info) {
      this.adapter = adapter;
      this.info = info;
   }

   public void onClick(View v) {
      if(!TextUtils.isEmpty(this.info.getPackageName())) {
         LocalGameAdapter.launchApp(this.adapter.context, this.info.getPackageName());
      }

   }
}
