/*
 * Callbacks a FileDownloadTask makes for one download; the progress value is a percentage from 0
 * to 100.
 */
package com.lornerex.gamestrategy.update;

public interface DownloadListener {
  void onStart();

  void onProgress(int progress);

  void onFinished(boolean completed);
}
