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
	Handler handler = new Handler();
	Toast toast = null;
	private Map tasks = new HashMap();

	private UpdateChecker() {
	}
	
	public static synchronized UpdateChecker getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateChecker();
			notifier = NotificationHelper.instance;
		}
		return instance;
	}

	//put versionCode
	public static void saveVersionCode(Context context, int paramInt) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("VERSION", paramInt).commit();
	}
	
	//put current Time
	public static void saveLastCheckTime(Context context, long paramLong) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_check_date", paramLong).commit();
	}

	//获取版本号
	public static int getVersionCode(Context context) {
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
		long defaultValue = -1L;
		long resultValue = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_check_date",
		    defaultValue);
		return resultValue;
	}
   //获取保存的版本
	public static int getSavedVersionCode(Context paramContext) {
		int resultValue = -1;
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
		resultValue = localSharedPreferences.getInt("VERSION", resultValue);
		return resultValue;
	}

	
	static UpdateInfo fetchUpdateInfo(Context paramContext) {
		UpdateInfo updateInfo = null;
		String checkUrl = buildCheckUrl(paramContext);
		updateInfo = DownloadManager.fetchInfo(checkUrl);
		return updateInfo;
	}

	/**
	 * 升级
	 */
	private static String buildCheckUrl(Context paramContext) {
		String buildUrl = "https://openbox.appstore.example/mintf/upgradeWalkthrough/pname/" + paramContext.getPackageName();
		return buildUrl;
	}

	public void showUpdateDialog(Context paramContext, UpdateInfo info, boolean quietCheckForUpdate) {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramContext);
		String str = "检测到最新攻略" +
				info.versionName + ",请确认更新";
		localBuilder.setMessage(str);
		localBuilder.setTitle("更新提示");
		DialogInterface.OnClickListener localOnClickListener1 = new ConfirmUpdateListener(this, paramContext, info);
		localBuilder.setPositiveButton("确认", localOnClickListener1);
		DialogInterface.OnClickListener localOnClickListener2 = new CancelUpdateListener(this);
		localBuilder.setNegativeButton("取消", localOnClickListener2);
		AlertDialog localAlertDialog = localBuilder.create();
		localAlertDialog.show();
	}

	public void checkForUpdate(Context paramContext, boolean quietCheckForUpdate, boolean isForce) {
		if (!AppUtils.isNetworkAvailable(paramContext) && !isForce) {
			Toast.makeText(paramContext,"当前网络不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			UpdateCheckTask localUpdateCheckTask = new UpdateCheckTask(this, isForce, paramContext, quietCheckForUpdate);
			localUpdateCheckTask.execute(new Void[0]);
		}
	}

	public void checkIfDue(Context context) {
		long lastCheckTime = getLastCheckTime(context);
		long currentTime = System.currentTimeMillis();
		long delayTime = DateUtils.DAY_IN_MILLIS;
		if (currentTime - lastCheckTime > delayTime) {
			boolean showNoNewVersionNotice = false;
			boolean silentUpdate = true;
			checkForUpdate(context, showNoNewVersionNotice, silentUpdate);
		   saveLastCheckTime(context, System.currentTimeMillis());
		}
	
	}
}
