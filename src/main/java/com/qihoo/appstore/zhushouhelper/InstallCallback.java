/*
 * Receives, on the main thread, whether a silent install request succeeded.
 */
package com.qihoo.appstore.zhushouhelper;

public interface InstallCallback {
   void onResult(boolean success);
}
