/*
 * Starts MsgCenterService from a context it holds only weakly, so the controller does not keep
 * that context alive. If the context has already been collected, startService does nothing, and
 * errors from starting are only logged.
 */
package com.qihoo.gamehome.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.qihoo.psdk.floating.LogUtil;

import java.lang.ref.WeakReference;

public class MsgCenterController {
	private WeakReference contextRef;
	IMsgCenterService service = null;
	private ServiceConnection connection = new MsgCenterConnection(this);
	

	public MsgCenterController(Context context) {
		super();
		contextRef = new WeakReference(context);
	}


	public void startService() {
		Context context = (Context) contextRef.get();
		if (context != null) {
			try {
				Intent intent = new Intent(context, MsgCenterService.class);
				context.startService(intent);
			} catch (Exception e) {
				LogUtil.debug("MsgCenterController", "startSevice Exception" + e);
			}
		}
	}

}
