package com.qihoo.appstore.zhushouhelper;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

class BindServiceTask implements Runnable {
   final ZhushouHelperClient helper;

   BindServiceTask(ZhushouHelperClient helper) {
      this.helper = helper;
   }

   public void run() {
      // Holding the queue lock keeps runOrQueue from adding tasks while binding and draining; the
      // wait for the connection releases it, so tasks may queue meanwhile.
      synchronized(this.helper.pendingTasks) {
         Intent intent = new Intent(IZhushouHelperService.class.getName()).setPackage("com.qihoo.appstore");
         int attempt = 1;

         // 最多尝试绑定两次，绑定失败时等待一秒，绑定成功时等待连接回调
         while(this.helper.service == null && attempt++ <= 2) {
            if(!this.helper.context.bindService(intent, this.helper.connection, Context.BIND_AUTO_CREATE)) {
               try {
                  Thread.sleep(1000L);
               } catch (Exception ignored) {
                  ;
               }
            } else {
               // The connection arrives on the main thread, which notifies the queue.
               try {
                  this.helper.pendingTasks.wait(5000L);
               } catch (InterruptedException ignored) {
                  ;
               }
            }
         }

         Iterator iterator = this.helper.pendingTasks.iterator();

         // Queued tasks run here even if no service connected in time, and then report false.
         while(iterator.hasNext()) {
            ((Runnable)iterator.next()).run();
            iterator.remove();
         }

         // Set only after draining, so later tasks stop queueing once this bind finished without a
         // service.
         this.helper.bindFailed = this.helper.service == null;
      }
   }
}
