/*
 * Receives the app store helper's install result for an InstallThread. If the helper fails, it
 * hands the APK file to the system package installer through an ACTION_VIEW intent with the APK
 * mime type. If it succeeds, it shows an installed toast, but only while GSMainActivity.instance
 * is set.
 */
package com.lornerex.gamestrategy.update;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lornerex.gamestrategy.GSMainActivity;
import com.gl.prjw.gamestrategy.R;

import java.io.File;

class InstallResultListener implements com.qihoo.appstore.zhushouhelper.InstallCallback {
   /**
    * Supplies the APK path for the fallback install and the context used to start it and to look
    * up strings.
    */
   final InstallThread installThread;

   InstallResultListener(InstallThread installThread) {
      this.installThread = installThread;
   }

   @Override
   public void onResult(boolean success) {
      Log.d("qtest", "installApp - onResult");
      Log.d("qtest", "installApp - onResult arg0 == " + success);
      if(!success) {
         // falls back to the system package installer
         Intent intent = new Intent(Intent.ACTION_VIEW);
         // FLAG_ACTIVITY_NEW_TASK, needed because the context may not be an Activity.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // Builds a file Uri straight from the APK path; the path must point to a readable file
         // for the installer to open it.
         intent.setDataAndType(Uri.fromFile(new File(installThread.apkPath)), "application/vnd.android.package-archive");
         installThread.context.startActivity(intent);
      }else if(GSMainActivity.instance != null) {
         Toast.makeText(GSMainActivity.instance, installThread.context.getString(R.string.installed), 2000).show();
      }

   }
}
