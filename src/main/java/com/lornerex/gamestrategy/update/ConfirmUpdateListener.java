/*
 * Positive-button handler for the update dialog: it dismisses the dialog and passes the
 * downloadUrls string from the UpdateInfo to the DownloadManager singleton.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.content.DialogInterface;

class ConfirmUpdateListener implements DialogInterface.OnClickListener{
  final UpdateChecker owner;

  final Context context;

  final UpdateInfo info;

  ConfirmUpdateListener(UpdateChecker checker, Context context, UpdateInfo info) {
    this.owner = checker;
    this.context = context;
    this.info = info;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    DownloadManager manager = DownloadManager.getInstance();
    String downloadUrls = this.info.downloadUrls;
    // The trailing slash makes startDownload treat this as a directory and append "<hash>.apk" to
    // it.
    String downloadDir = "/sdcard/gl/";
    manager.startDownloadFromUrl(context, downloadUrls, downloadDir);
  }
}
