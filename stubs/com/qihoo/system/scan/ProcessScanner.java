package com.qihoo.system.scan;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for the vendor's system-scan library, which can't be had: the pids of the running app
 * processes, read from ActivityManager.
 */
public class ProcessScanner {

	public static int[] scan(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return new int[0];
		}
		int[] pids = new int[processes.size()];
		for (int i = 0; i < pids.length; i++) {
			pids[i] = processes.get(i).pid;
		}
		return pids;
	}
}
