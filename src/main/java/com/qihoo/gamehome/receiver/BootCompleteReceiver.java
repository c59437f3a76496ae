/*
 * Starts the message center service once the device finishes booting, through a controller built
 * on a package context for this app's own package. Other actions and null inputs are ignored.
 */
package com.qihoo.gamehome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.psdk.floating.LogUtil;
import com.qihoo.gamehome.service.MsgCenterController;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.debug("qtest", "game.home.BootCompleteReceiver onReceive");
		if (context == null || intent == null) {
			return;
		}
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			try {
				Context remoteContext = context.createPackageContext(context.getPackageName(),
						Context.CONTEXT_IGNORE_SECURITY);
				MsgCenterController controller = new MsgCenterController(remoteContext);
				controller.startService();
			} catch (Exception e) {
				Log.e("game.home.BootCompleteReceiver", "onReceive Exception ", e);
			}

		}
	}
}
