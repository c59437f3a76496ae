/*
 * Handles the push client's events for MsgCenterService. From each batch it takes the newest
 * message, reports it for statistics and parses it. If the minimum version allows, it tells
 * callbacks, then either stores the message as the announcement or shows a notification at most
 * once per id. When the connection drops it waits for a network and reconnects.
 */
package com.qihoo.gamehome.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.qihoo.gamehome.message.client.PushCallback;
import com.qihoo.gamehome.message.codec.PushMessage;
import com.qihoo.psdk.floating.LogUtil;
import com.lornerex.gamestrategy.update.AppUtils;
import com.qihoo.gamehome.model.PushMessageInfo;
import com.qihoo.gamehome.model.PushMsgParser;

import java.io.File;
import java.io.IOException;
import java.util.List;

class PushListenerImpl implements PushCallback {

	final MsgCenterService service;

	PushListenerImpl(MsgCenterService service) {
		this.service = service;
	}

	@Override
	public void onMessagesReceived(String topic, List msgs) {
		if (msgs == null || msgs.size() <= 0) {
			return;
		}
		// Only the last message of a batch is handled; earlier ones are skipped.
		PushMessage msg = (PushMessage) msgs.get(msgs.size() - 1);
		if (msg != null) {
			long messageId = msg.getId();
			LogUtil.debug("qtest", "one message arrived :" + msg.getText() + " message id == "
					+ messageId);
			new Thread(new StatisticsTask(messageId)).start();
			PushMessageInfo msgInfo = PushMsgParser.parsePushMsg(msg.getText());
			// A message without min_version keeps Integer.MAX_VALUE and is ignored; a min_version
			// of 0 or 1 passes.
			if (msgInfo.minVersion <= 1) {
				service.handler.obtainMessage(MsgHandler.MSG_NEW_MESSAGE, msgInfo.msgType, 0).sendToTarget();
				if (msgInfo.msgType == 2) { // 公告类型消息
					SharedPreferences shared = service
							.getSharedPreferences(
									"com.qihoo.gamehome.model.pushmsg.announcement",
									Context.MODE_PRIVATE);
					Editor editor = shared.edit();
					// Overwrites any earlier announcement, so only the latest one is kept.
					editor.putString("com.qihoo.gamehome.model.pushmsg.announcement_content", msg.getText()); //作为Json存储起来
					editor.commit();
				} else {
					// The Object.class lock makes the check and the update of the static
					// lastMessageId a single step across threads.
					synchronized (Object.class) {
						// Passes only for a new id, need_notification true, and a for_pkg of
						// either "com" or this app's package name.
						if (MsgCenterService.lastMessageId.longValue() != messageId
								&& msgInfo.data.needNotification
								&& ("com".equals(msgInfo.data.forPkg) || service
										.getPackageName().equals(
												msgInfo.data.forPkg))) {
							MsgCenterService.lastMessageId = messageId;
							File f = new File("/sdcard/gl/" + messageId);
							if (!f.exists()) { // 如果不存在该文件，说明不在5分钟内重复
								service.showNotification(msgInfo.data.notification);
								try {
									f.getParentFile().mkdirs();
									f.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						// Scheduled whenever the checks pass, even if the marker file already
						// existed; 5 * 60000 ms is five minutes.
						service.handler
									.postDelayed(new DeleteFileTask(this, f),
											5 * 60000);
						}
					}
				}
			}
		}

	}
	
	@Override
	public void onConnectionLost(Throwable throwable) {
		LogUtil.debug("qtest", "connectionLost " + throwable);
		synchronized (service.connectivityLock) {
			try {
				LogUtil.debug("qtest", "connectionLost pre wait");
				// With a network already up it reconnects at once. Otherwise the thread waits
				// until ConnectivityReceiver calls notifyAll, which can take the lock because wait
				// releases it.
				if (AppUtils.isNetworkAvailable(GameStrategyApplication.getContext())) {
				} else {
					service.connectivityLock.wait();
				}
				LogUtil.debug("qtest", "connectionLost after wait");
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally{
				// Reconnects in finally, so even an interrupted wait leads to a new attempt.
				service.startPushClient();
			}
		}

	}
}
