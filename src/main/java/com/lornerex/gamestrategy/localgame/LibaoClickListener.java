/*
 * Click handler for a row's libao icon. Online, it clears the game's red dot if one is set and
 * opens SGiftActivity with the gift url. Offline, it only shows the network error toast and the
 * red dot stays.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.prjw.gamestrategy.R;

class LibaoClickListener implements View.OnClickListener {
   final LocalGameAdapter adapter;
   final String packageName;
   final LocalGameInfo info;

   LibaoClickListener(LocalGameAdapter adapter, String packageName, LocalGameInfo info) {
      this.adapter = adapter;
      this.packageName = packageName;
      this.info = info;
   }

   public void onClick(View view) {
      if(!AppUtils.isNetworkConnected(this.adapter.context)) {
         Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.network_error_tip), Toast.LENGTH_LONG).show();
      } else {
         // The red dot is cleared before the page opens. A click made while offline returns
         // earlier and leaves the dot in place.
         if(LocalGameManager.hasRedDot(this.packageName)) {
            LocalGameManager.clearRedDot(this.packageName);
         }

         Intent intent = new Intent(this.adapter.context, SGiftActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // The extra key tells the urls apart: libao_url here, bbs_url and libao_gl_url in the
         // other handlers.
         intent.putExtra("libao_url", this.info.getGiftUrl());
         this.adapter.context.startActivity(intent);
      }
   }
}
