/*
 * Performs one silent install through the bound service and hands the outcome to the main thread.
 * It runs either at once or from the pending queue after binding ends; when no service is
 * connected or the call throws, the result stays false.
 */
package com.qihoo.appstore.zhushouhelper;

import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

class InstallSilentTask implements Runnable {
   private final InstallCallback callback;
   final ZhushouHelperClient helper;
   private final String packageName;

   InstallSilentTask(ZhushouHelperClient helper, String packageName, InstallCallback callback) {
      this.helper = helper;
      this.packageName = packageName;
      this.callback = callback;
   }

   public void run() {
      AtomicBoolean result = new AtomicBoolean();
      if(this.helper.service != null) {
         try {
            result.set(this.helper.service.installForSilent(this.packageName));
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }

      // Without a callback the result is dropped and nothing is posted.
      if(this.callback != null) {
         this.helper.handler.post(new InstallCallbackTask(this, this.callback, result));
      }

   }
}
