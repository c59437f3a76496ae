/*
 * Entry point for update checks. checkIfDue runs at most one automatic check per day, using a
 * timestamp in the default preferences. checkForUpdate starts an UpdateCheckTask, which fetches
 * the descriptor through fetchUpdateInfo and calls showUpdateDialog when the version is newer. The
 * confirm button in that dialog starts the APK download through DownloadManager. The singleton
 * holds the Handler and the progress toast that UpdateCheckTask reads and writes.
 */
package com.lornerex.gamestrategy.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {
	private static NotificationHelper notifier;
	private static UpdateChecker instance = null;
	/**
	 * Bound to the Looper of the thread that first calls getInstance; UpdateCheckTask posts the
	 * dialog through it.
	 */
	Handler handler = new Handler();
	Toast toast = null;
	private Map tasks = new HashMap();

	private UpdateChecker() {
	}
	
	/**
	 * The context argument is not read; the first call creates the one instance for the process.
	 */
	public static synchronized UpdateChecker getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateChecker();
			notifier = NotificationHelper.instance;
		}
		return instance;
	}

	//put versionCode
	public static void saveVersionCode(Context context, int versionCode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("VERSION", versionCode).commit();
	}
	
	//put current Time
	public static void saveLastCheckTime(Context context, long time) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_check_date", time).commit();
	}

	//获取版本号
	public static int getVersionCode(Context context) {
		// Stays -1 when the package manager does not know this package.
		int versionCode = -1;

		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	//获取上次检查时间
	public static long getLastCheckTime(Context context) {
		// -1 when no check was ever saved, which makes checkIfDue treat the next check as due.
		long defaultValue = -1L;
		long resultValue = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_check_date",
		    defaultValue);
		return resultValue;
	}
   //获取保存的版本
	public static int getSavedVersionCode(Context context) {
		int resultValue = -1;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 when no version was ever saved.
		resultValue = preferences.getInt("VERSION", resultValue);
		return resultValue;
	}

	
	/**
	 * Blocks on a network request, so it runs in UpdateCheckTask's background step.
	 */
	static UpdateInfo fetchUpdateInfo(Context context) {
		UpdateInfo updateInfo = null;
		String checkUrl = buildCheckUrl(context);
		updateInfo = DownloadManager.fetchInfo(checkUrl);
		return updateInfo;
	}

	/**
	 * 升级
	 */
	private static String buildCheckUrl(Context context) {
		// The query URL ends with this app's package name.
		String buildUrl = "https://openbox.appstore.example/mintf/upgradeWalkthrough/pname/" + context.getPackageName();
		return buildUrl;
	}

	/**
	 * Needs a Context that can host a dialog, such as an Activity; only the positive button leads
	 * to a download.
	 */
	public void showUpdateDialog(Context context, UpdateInfo info, boolean quietCheckForUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String message = "检测到最新攻略" +
				info.versionName + ",请确认更新";
		builder.setMessage(message);
		builder.setTitle("更新提示");
		DialogInterface.OnClickListener confirmListener = new ConfirmUpdateListener(this, context, info);
		builder.setPositiveButton("确认", confirmListener);
		DialogInterface.OnClickListener cancelListener = new CancelUpdateListener(this);
		builder.setNegativeButton("取消", cancelListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void checkForUpdate(Context context, boolean quietCheckForUpdate, boolean isForce) {
		// isForce skips the offline check and becomes the task's quiet flag, so a forced check
		// shows neither the progress nor the "latest version" toast; quietCheckForUpdate becomes
		// the task's skipNetworkCheck.
		if (!AppUtils.isNetworkAvailable(context) && !isForce) {
			Toast.makeText(context,"当前网络不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			UpdateCheckTask task = new UpdateCheckTask(this, isForce, context, quietCheckForUpdate);
			task.execute(new Void[0]);
		}
	}

	public void checkIfDue(Context context) {
		long lastCheckTime = getLastCheckTime(context);
		long currentTime = System.currentTimeMillis();
		long delayTime = DateUtils.DAY_IN_MILLIS;
		// Example: with nothing saved, lastCheckTime is -1, so the difference exceeds one day and
		// a check runs; any later call within 24 hours does nothing.
		if (currentTime - lastCheckTime > delayTime) {
			boolean showNoNewVersionNotice = false;
			boolean silentUpdate = true;
			checkForUpdate(context, showNoNewVersionNotice, silentUpdate);
		   // Saved as soon as the task starts, whatever its result, so a failed check still waits
		   // a day before the next one.
		   saveLastCheckTime(context, System.currentTimeMillis());
		}
	
	}
}
