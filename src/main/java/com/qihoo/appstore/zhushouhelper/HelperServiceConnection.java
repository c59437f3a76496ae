/*
 * Receives the bind result for the shared client: on connect it wraps the binder as the service
 * interface and wakes the bind thread waiting on the pending queue; on disconnect it clears the
 * service, so later requests stop calling it directly.
 */
package com.qihoo.appstore.zhushouhelper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class HelperServiceConnection implements ServiceConnection {
   final ZhushouHelperClient helper;

   HelperServiceConnection(ZhushouHelperClient helper) {
      this.helper = helper;
   }

   public void onServiceConnected(ComponentName name, IBinder binder) {
      // Runs on the main thread; wakes the bind thread that waits for the connection.
      synchronized(this.helper.pendingTasks) {
         this.helper.service = ZhushouHelperStub.asInterface(binder);
         this.helper.pendingTasks.notifyAll();
      }
   }

   public void onServiceDisconnected(ComponentName name) {
      this.helper.service = null;
   }
}
