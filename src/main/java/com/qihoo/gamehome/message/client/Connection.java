package com.qihoo.gamehome.message.client;

import com.qihoo.gamehome.message.codec.MessagePacket;
import com.qihoo.gamehome.message.codec.MessageReader;
import com.qihoo.gamehome.message.codec.MessageWriter;
import com.qihoo.gamehome.message.codec.PushMessage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * One socket to the push server. The host is the system property push.host.
 */
public class Connection {
	private final String clientId;
	private final int port;
	/**
	 * Read when connect builds the reader and on each new packet, so setVersion must come before
	 * connect.
	 */
	private short version = 3;
	/**
	 * Sent only in the hello frame, so setGroup after connect has no effect on the server.
	 */
	private String group = "";
	private Socket socket;
	private MessageReader reader;
	private MessageWriter writer;
	private MessagePacket lastPacket;

	public Connection(String clientId, int port) {
		this.clientId = clientId;
		this.port = port;
	}

	public void setVersion(short version) {
		this.version = version;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Opens the socket and sends the first frame, which names the client and its group.
	 */
	public void connect() {
		try {
			// The port comes from the constructor.
			socket = new Socket(System.getProperty("push.host", "push.appstore.example"), port);
			reader = new MessageReader(socket.getInputStream(), version);
			writer = new MessageWriter(socket.getOutputStream());
			MessagePacket hello = new MessagePacket(version);
			hello.putProperty("client", clientId);
			hello.putProperty("group", group);
			// The hello goes out before any read.
			send(hello);
		} catch (IOException e) {
			// connect throws unchecked, while readPacket and completeRead throw IOException.
			throw new UncheckedIOException(e);
		}
	}

	public MessagePacket readPacket() throws IOException {
		// Kept for completeRead, which acknowledges exactly this packet.
		lastPacket = reader.readMessage();
		return lastPacket;
	}

	/**
	 * Acknowledges the messages of the packet just read, their ids comma-separated.
	 */
	public void completeRead() throws IOException {
		// Must follow a readPacket; lastPacket is null before one. Ids 7, 8 and 9 give "7,8,9",
		// and a packet without payloads sends an empty ack.
		StringBuilder ids = new StringBuilder();
		for (Object message : lastPacket.getPayloads()) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(((PushMessage) message).getId());
		}
		MessagePacket ack = new MessagePacket(version);
		ack.putProperty("ack", ids.toString());
		send(ack);
	}

	/**
	 * Closes the socket, if connect opened one.
	 */
	public void close() {
		try {
			// Safe to call before connect; reader and writer are left as they are.
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(MessagePacket packet) throws IOException {
		writer.writeMessage(packet);
		// Flushed after every frame, so acks and the hello go out at once.
		socket.getOutputStream().flush();
	}
}
