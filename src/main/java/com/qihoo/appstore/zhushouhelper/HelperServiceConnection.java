package com.qihoo.appstore.zhushouhelper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Publishes the connected service to the client and clears it on disconnect.
 */
class HelperServiceConnection implements ServiceConnection {
   final ZhushouHelperClient helper;

   HelperServiceConnection(ZhushouHelperClient helper) {
      this.helper = helper;
   }

   public void onServiceConnected(ComponentName name, IBinder binder) {
      // Runs on the main thread, so the bind thread may see the service only later.
      this.helper.service = ZhushouHelperStub.asInterface(binder);
   }

   public void onServiceDisconnected(ComponentName name) {
      this.helper.service = null;
   }
}
