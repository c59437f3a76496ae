/*
 * Static helpers for the update flow: they start an install thread for a downloaded APK, set file
 * mode 755 by running chmod, and report whether external storage is mounted and whether a network
 * is connected.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

public class AppUtils {
  private final static String[] columns = new String[] {
    "_id", "title", "iconResource"
  };
  
  private static int bufferSize=16;
  public static void installApk(Context context, String apkPath) {
  	Log.d("qtest","installApp");
		InstallThread installThread = new InstallThread(apkPath, context);
			installThread.start();
 }

	public static void makeExecutable(String path) {
		try {
			// Blocks until chmod exits; any failure, including a missing file, is only printed, so
			// the caller gets no signal.
			Process process = Runtime.getRuntime().exec(new String[] {"chmod", "755", path});
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  public static boolean isSdCardMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }
  
	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		try {
			ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// The result is false when there is no active network, when that network is not
			// connected, or when any exception is thrown while querying.
			if (networkInfo != null) {
				available = networkInfo.isConnected();
			}
		} catch (Exception e) {
		}
		return available;
	}
}
