package com.lornerex.gamestrategy.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gl.prjw.gamestrategy.R;

import java.util.Set;

class CancelReceiver extends BroadcastReceiver {
	final DownloadManager manager;

	CancelReceiver(DownloadManager paramDownloadManager) {
		this.manager = paramDownloadManager;
	}

	public void onReceive(Context context, Intent paramIntent) {
		if ((context == null) || (paramIntent == null)) {
			return;
		}
		if (this.manager.tasks == null) {
			return;
		}
		String pkgName = context.getApplicationContext().getString(R.string.pkg_name);
		if (!pkgName.equals(paramIntent.getStringExtra("pkg_extra"))) {
			return;
		}
		int notifyId = 110001;
		int notifyId2 = paramIntent.getIntExtra("notifyid_extra", notifyId);

		Set tasks = this.manager.tasks.keySet();
		String task = "";
		for (Object o : tasks) {
			String key = String.valueOf(o);
			if (notifyId2 == key.hashCode()) {
				task = key;
				DownloadManager.notifier.showPausedNotification(task.hashCode());
				break;
			}
		}
		this.manager.pauseTask(task);
	}
}
