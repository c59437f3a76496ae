/*
 * Binder interface that clients implement to be told the type of each push message the service
 * accepts.
 */
package com.qihoo.gamehome.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMsgCenterCallback extends IInterface {
	/**
	 * 消息回调函数
	 */
	public void onMessage(int msgType) throws RemoteException;
}
