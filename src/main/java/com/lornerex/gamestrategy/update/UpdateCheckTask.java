/*
 * Fetches the update descriptor off the main thread and decides on the main thread what to show.
 * quiet suppresses the progress and "latest version" toasts. When the server has a newer version,
 * the task cancels the progress toast and posts DelayedUpdateDialog after 250 ms.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

class UpdateCheckTask extends AsyncTask {
  final UpdateChecker checker;

  final boolean quiet;

  final Context context;

  final boolean skipNetworkCheck;

  UpdateCheckTask(UpdateChecker checker, boolean quiet, Context context, boolean skipNetworkCheck) {
    this.checker = checker;
    this.quiet = quiet;
    this.context = context;
    this.skipNetworkCheck = skipNetworkCheck;
  }

  protected UpdateInfo fetchLatestInfo(Void[] params){
    return UpdateChecker.fetchUpdateInfo(this.context);
  }

  protected void handleResult(UpdateInfo result){
	 
    int versionCode = UpdateChecker.getVersionCode(this.context);
    if (result != null){
      // versionCode must parse as a decimal int, and ties count as up to date: an installed 12
      // against a server "12" shows no dialog, while against "13" it does.
      if (versionCode >= Integer.parseInt(result.versionCode)){
        if (this.quiet){
          return;
        } 
        Toast.makeText(this.context, "您已是最新版本！", Toast.LENGTH_SHORT).show();
        return;
      } 
      if (this.checker.toast != null){
        this.checker.toast.cancel();
      }
      this.checker.handler.postDelayed(new DelayedUpdateDialog(this, result), 250L);
      return;
    }
    // To the user, a failed fetch looks the same as being up to date.
    if (!this.quiet){
      Toast.makeText(this.context, "您已是最新版本！", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    return fetchLatestInfo((Void[]) objects);
  } 

  @Override
  protected void onPostExecute(Object o) {
    handleResult((UpdateInfo) o);
  }

  @Override
  protected void onPreExecute() {
    if (this.quiet){
      return;
    }
    // Kept on the checker so handleResult can cancel it before the dialog appears.
    this.checker.toast = Toast.makeText(this.context, "正在检测请稍后...", Toast.LENGTH_SHORT);
    this.checker.toast.show();
  }
}
