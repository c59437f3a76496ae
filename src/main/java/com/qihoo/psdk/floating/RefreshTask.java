/*
 * Runs on the Timer thread and, while the icon exists and is visible, asks the manager's handler
 * to advance the slide.
 */
package com.qihoo.psdk.floating;

import android.view.View;

import java.util.TimerTask;

class RefreshTask extends TimerTask{
	final FloatIconManager manager;
	RefreshTask(FloatIconManager mgr){
		this.manager = mgr;
	}
	@Override
	public void run() {		
		if (manager.floatView != null && manager.floatView.getVisibility() == View.VISIBLE){
			manager.handler.sendEmptyMessage(1);
		}
	}
}
