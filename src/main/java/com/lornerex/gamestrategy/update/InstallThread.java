package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.util.Log;

/**
 * Runs the install handoff off the calling thread, keeping the APK path and context for the result
 * listener.
 */
final class InstallThread extends Thread {
   final String apkPath;
   final Context context;

   InstallThread(String str, Context context) {
      this.apkPath = str;
      this.context = context;
   }

   public void run() {
      super.run();
      Log.d("qtest", "installApp - run");
      // hands the APK to the app store helper, which reports back whether it installed it
      com.qihoo.appstore.zhushouhelper.ZhushouHelperClient.getInstance().installSilent(this.apkPath, new InstallResultListener(this));
   }
}
