/*
 * Handles the "download_continue" broadcast from a paused-download notification. After checking
 * that pkg_extra matches this app's pkg_name string, it restarts the saved downloads through
 * DownloadManager.resumeAll.
 */
package com.lornerex.gamestrategy.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gl.prjw.gamestrategy.R;

class ContinueReceiver extends BroadcastReceiver{
  final DownloadManager manager;

  ContinueReceiver(DownloadManager downloadManager) {
    this.manager = downloadManager;
  }

  public void onReceive(Context context, Intent intent) {
	    if ((context == null) || (intent == null)) {
	      return;
	    }   
	    String pkgName = context.getApplicationContext().getString(R.string.pkg_name);
	    String extraPkgName = intent.getStringExtra("pkg_extra");
	    if (!pkgName.equals(extraPkgName)) {
	      return;
	    }
	    // The intent carries no task id, so one tap resumes every saved task that is not already
	    // running.
	    DownloadManager.resumeAll();
	 }
}
