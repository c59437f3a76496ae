/*
 * Service-side IMsgCenterService that keeps callbacks in the service's RemoteCallbackList. A null
 * callback is never registered, and register then returns false.
 */
package com.qihoo.gamehome.service;

class LocalMsgCenterService extends MsgCenterServiceStub{

	final MsgCenterService service;
	
	LocalMsgCenterService(MsgCenterService service){
		this.service = service;
	}
	
	@Override
	public boolean register(IMsgCenterCallback callback){
		boolean ret = false;
		if(callback != null){
			ret = service.callbacks.register(callback);
		}
		return ret;
	}

	@Override
	public void unregister(IMsgCenterCallback callback) {
		if(callback != null){
			service.callbacks.unregister(callback);
		}
	}
}
