package com.qihoo.system.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the vendor's system-scan library, which can't be had: each clean kills the
 * background processes of a set of packages, never the caller's own, and returns how many
 * packages it cleaned.
 */
public class PackageScanner {

	/** The packages of the running app processes. */
	public static int cleanRunning(Context context) {
		return kill(context, runningPackages(context));
	}

	/** The installed user (non-system) apps. */
	public static int cleanInstalled(Context context) {
		return kill(context, installedPackages(context));
	}

	/** Both. */
	public static int forceClean(Context context) {
		Set<String> packages = runningPackages(context);
		packages.addAll(installedPackages(context));
		return kill(context, packages);
	}

	private static Set<String> runningPackages(Context context) {
		Set<String> packages = new TreeSet<String>();
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager(context).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pkgList != null) {
					Collections.addAll(packages, process.pkgList);
				}
			}
		}
		return packages;
	}

	private static Set<String> installedPackages(Context context) {
		Set<String> packages = new TreeSet<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packages.add(info.packageName);
			}
		}
		return packages;
	}

	private static int kill(Context context, Set<String> packages) {
		packages.remove(context.getPackageName());
		ActivityManager am = activityManager(context);
		for (String packageName : packages) {
			am.killBackgroundProcesses(packageName);
		}
		return packages.size();
	}

	private static ActivityManager activityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
