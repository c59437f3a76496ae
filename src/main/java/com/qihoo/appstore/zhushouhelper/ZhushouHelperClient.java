/*
 * Shared entry point that binds to the app store's helper service and runs install requests
 * against it. init stores the application context and a main-looper handler, then starts the bind
 * thread. Requests that arrive before binding ends wait in the pending queue. The bind thread, the
 * connection callback and runOrQueue all synchronize on that queue. init must run before
 * installSilent, since tasks post their callbacks through the handler it creates.
 */
package com.qihoo.appstore.zhushouhelper;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ZhushouHelperClient {
   private static final byte[] LOCK = new byte[0];
   private static ZhushouHelperClient instance;
   Context context;
   final ServiceConnection connection = new HelperServiceConnection(this);
   Handler handler;
   final Queue pendingTasks = new ConcurrentLinkedQueue();
   volatile IZhushouHelperService service;
   boolean bindFailed;

   public static ZhushouHelperClient getInstance() {
      if(instance == null) {
         synchronized(LOCK) {
            if(instance == null) {
               instance = new ZhushouHelperClient();
            }
         }
      }

      return instance;
   }

   // 服务未连接且尚未绑定失败时先排队，等待绑定结束后执行
   private void runOrQueue(Runnable task) {
      if(this.service != null) {
         task.run();
      } else {
         synchronized(this.pendingTasks) {
            // Rechecked under the lock because the bind thread may have connected or finished
            // since the first check; otherwise a task could be queued after the queue was drained
            // and never run.
            if(this.service == null && !this.bindFailed) {
               this.pendingTasks.add(task);
            } else {
               task.run();
            }
         }
      }

   }

   public void init(Context context) {
      this.context = context.getApplicationContext();
      this.handler = new Handler(Looper.getMainLooper());
      if(this.service == null) {
         synchronized(LOCK) {
            if(this.service == null) {
               (new Thread(new BindServiceTask(this))).start();
            }
         }
      }

   }

   public void installSilent(String packageName, InstallCallback callback) {
      this.runOrQueue(new InstallSilentTask(this, packageName, callback));
   }
}
