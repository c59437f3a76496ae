/*
 * Click handler for a row's bbs icon. With no network it shows the network error toast. Otherwise
 * it opens SGiftActivity and passes the game's bbs url under the bbs_url extra.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.prjw.gamestrategy.R;

class BbsClickListener implements View.OnClickListener {
   final LocalGameAdapter adapter;
   final LocalGameInfo info;

   BbsClickListener(LocalGameAdapter adapter, LocalGameInfo info) {
      this.adapter = adapter;
      this.info = info;
   }

   public void onClick(View view) {
      if(!AppUtils.isNetworkConnected(this.adapter.context)) {
         Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.network_error_tip), Toast.LENGTH_LONG).show();
      } else {
         Intent intent = new Intent(this.adapter.context, SGiftActivity.class);
         // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the adapter's context is not an
         // Activity.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("bbs_url", this.info.getBbsUrl());
         this.adapter.context.startActivity(intent);
      }
   }
}
