package com.qihoo.gamehome.message.client;

import com.qihoo.gamehome.message.codec.PushMessage;

import java.util.List;

public class PushClient implements PushCallback {
	private Thread worker;
	private Integer port;
	String clientId;
	Boolean connected;
	volatile Integer generation;
	Connection connection;

	/**
	 * address is kept as clientId and passed with the port to Connection.
	 */
	public PushClient(String address, int port) {
		this.clientId = address;
		connected = false;
		generation = 0;
		this.port = port;
		
		this.connection = new Connection(clientId, this.port);
	}

	/**
	 * address must contain @, or part[1] throws. The text after the first @ becomes the group, and
	 * the version is narrowed to a short.
	 */
	public PushClient(String address, int port, int version) {
		this(address, port);
	    this.connection.setVersion((short)version);
	    String[] part = address.split("@");
		String group = part[1];
		this.connection.setGroup(group);
    }

	/**
	 * connected is set before the attempt, reset if it throws, and the exception is rethrown.
	 */
	public void connect() {
		connected = true;
		try {
			this.connection.connect();
		} catch (Exception e) {
			connected = false;
			System.out.println("connected failed!");
			throw e;
		}
		System.out.println("connect successfully!");
	}
	
	public void startListening(PushCallback callback) {
		worker = new Thread(new ReceiveLoop(this, callback));
		worker.start();
	}

	@Override
	public void onMessagesReceived(String clientId, List messages) {
		for (Object message : messages) {
			System.out.println("one message arrived :"
					+ ((PushMessage) message).getText());
		}
	}
	
	@Override
	public void onConnectionLost(Throwable e) {
		System.out.println(e);
		System.out.println("callback connectionLost");
	}

	/**
	 * A running ReceiveLoop exits at its next generation check; closing the connection ends a read
	 * that blocks it.
	 */
	public void disconnect() {
		generation++;
		connection.close();
		connection = null;
	}

}
