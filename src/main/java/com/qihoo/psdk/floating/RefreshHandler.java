/*
 * Turns message 1 from RefreshTask into a slideToEdge call on this handler's thread; other
 * messages are ignored.
 */
package com.qihoo.psdk.floating;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final FloatIconManager manager;
	RefreshHandler(FloatIconManager mgr){
		this.manager = mgr;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			manager.slideToEdge();
			break;
		}
		super.handleMessage(msg);
	}
};
