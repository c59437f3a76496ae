/*
 * Reports one received message id by fetching a stats URL whose query ends with p=<id>, an
 * ampersand and NetworkUtil's stat parameters. PushListenerImpl runs it on a new thread for each
 * message.
 */
package com.qihoo.gamehome.service;

import com.qihoo.gamehome.util.NetworkUtil;
import com.qihoo.gamehome.http.HttpAgentImpl;

public class StatisticsTask implements Runnable{

	private long messageId;
	
	public StatisticsTask(long messageId){
		this.messageId = messageId;
	}
	
	@Override
	public void run() {
		StringBuilder sb = new StringBuilder("http://www.stats.example/log.php?t=strategy&p=");
		sb.append(messageId).append("&").append(NetworkUtil.getStatParams());
		HttpAgentImpl.getInstance().fetch(sb.toString());
	}
}
