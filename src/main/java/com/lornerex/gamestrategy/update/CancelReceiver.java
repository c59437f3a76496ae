/*
 * Handles the "download_cancle" broadcast that a tapped download notification sends. It maps the
 * notification id back to the active task URL, switches that notification to its paused form and
 * asks DownloadManager to pause the task.
 */
package com.lornerex.gamestrategy.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gl.prjw.gamestrategy.R;

import java.util.Set;

class CancelReceiver extends BroadcastReceiver {
	final DownloadManager manager;

	CancelReceiver(DownloadManager manager) {
		this.manager = manager;
	}

	public void onReceive(Context context, Intent intent) {
		if ((context == null) || (intent == null)) {
			return;
		}
		if (this.manager.tasks == null) {
			return;
		}
		String pkgName = context.getApplicationContext().getString(R.string.pkg_name);
		// Broadcasts whose pkg_extra differs from this app's pkg_name string are ignored.
		if (!pkgName.equals(intent.getStringExtra("pkg_extra"))) {
			return;
		}
		int defaultNotifyId = 110001;
		int notifyId = intent.getIntExtra("notifyid_extra", defaultNotifyId);

		Set tasks = this.manager.tasks.keySet();
		String task = "";
		for (Object o : tasks) {
			String key = String.valueOf(o);
			// Notification ids are URL hash codes, so each active URL is hashed again to match; if
			// two URLs share a hash, the first in map order wins. If nothing matches, task stays
			// "", and pauseTask finds no entry and does nothing.
			if (notifyId == key.hashCode()) {
				task = key;
				DownloadManager.notifier.showPausedNotification(task.hashCode());
				break;
			}
		}
		this.manager.pauseTask(task);
	}
}
