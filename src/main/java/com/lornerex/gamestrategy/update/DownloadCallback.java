/*
 * Receives one download's progress and outcome from FileDownloadTask. It turns them into
 * notification updates, bookkeeping in DownloadManager and installation of the finished APK.
 */
package com.lornerex.gamestrategy.update;

import com.lornerex.gamestrategy.GameStrategyApplication;

class DownloadCallback implements DownloadListener {
  final DownloadManager manager;

  final String url;

  final String savePath;

  DownloadCallback(DownloadManager manager, String url, String savePath) {
    this.manager = manager;
    this.url = url;
    this.savePath = savePath;
  }

  @Override
  public void onStart(){
  }

  @Override
  public void onProgress(int percentage){
    DownloadManager.notifier.showProgress(percentage, this.url.hashCode());
  }

  @Override
  public void onFinished(boolean completed){
    // Dropping the URL first lets a later startDownload for the same URL run again.
    this.manager.tasks.remove(this.url);
    if (completed){
      // When external storage is not mounted, the file gets mode 755 (world-readable) before the
      // install thread starts.
      if (!AppUtils.isSdCardMounted()) {
      	AppUtils.makeExecutable(this.savePath);
      }
      this.manager.removeSavedTask(this.url, this.savePath);
      AppUtils.installApk(GameStrategyApplication.getInstance(), this.savePath);
      DownloadManager.notifier.cancelNotification(this.url.hashCode());
      return;
    }
    // On failure the saved entry is kept, so resumeAll can pick this URL up again.
    this.manager.onDownloadCancelled(this.url);
  }
}
