/*
 * Delivers an install result to the caller's callback; it is posted to the main-looper handler, so
 * onResult runs on the main thread and reads the flag after the remote call has set it.
 */
package com.qihoo.appstore.zhushouhelper;

import java.util.concurrent.atomic.AtomicBoolean;

class InstallCallbackTask implements Runnable {
   private final InstallCallback callback;
   private final AtomicBoolean result;
   final InstallSilentTask task;

   InstallCallbackTask(InstallSilentTask task, InstallCallback callback, AtomicBoolean result) {
      this.task = task;
      this.callback = callback;
      this.result = result;
   }

   public void run() {
      this.callback.onResult(this.result.get());
   }
}
