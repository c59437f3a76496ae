package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the push server, on loopback. It speaks the frame protocol of
 * com.qihoo.gamehome.message.codec: each frame is a short type, a short property length, an int
 * payload length, the properties as key:value lines, then messages of a long id, an int length and
 * the data, all big-endian. A client's first frame names it (property "client"); after that the
 * server sends the messages it is given in frames of type 0 and reads the client's
 * acknowledgements (property "ack", the ids comma-separated).
 */
public class PushServer {
	private final ServerSocket server;
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	private final List<String> clients = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> acks = Collections.synchronizedList(new ArrayList<String>());

	public PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "push-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The client ids of every connection so far, in order. */
	public List<String> clients() {
		return new ArrayList<String>(clients);
	}

	/** The ids acknowledged so far, one entry per acknowledgement frame. */
	public List<String> acks() {
		return new ArrayList<String>(acks);
	}

	/** Sends the text under the given id to every connected client. */
	public void send(long id, String text) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		ByteBuffer frame = ByteBuffer.allocate(8 + 12 + data.length);
		frame.putShort((short) 0).putShort((short) 0).putInt(12 + data.length);
		frame.putLong(id).putInt(data.length).put(data);
		for (Socket socket : new ArrayList<Socket>(sockets)) {
			OutputStream out = socket.getOutputStream();
			out.write(frame.array());
			out.flush();
		}
	}

	/** Closes every client connection, as a dropped network would. */
	public void dropClients() throws IOException {
		for (Socket socket : new ArrayList<Socket>(sockets)) {
			socket.close();
			sockets.remove(socket);
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = server.accept();
				sockets.add(socket);
				Thread reader = new Thread(() -> read(socket), "push-client");
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void read(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			boolean first = true;
			while (true) {
				in.readShort();
				int propertyLength = in.readShort();
				int payloadLength = in.readInt();
				byte[] properties = new byte[propertyLength];
				in.readFully(properties);
				in.skipBytes(payloadLength);
				for (String line : new String(properties, "UTF-8").split("\n")) {
					String[] pair = line.split(":", 2);
					if (first && pair[0].equals("client")) {
						clients.add(pair[1]);
					} else if (pair[0].equals("ack")) {
						acks.add(pair.length > 1 ? pair[1] : "");
					}
				}
				first = false;
			}
		} catch (IOException e) {
			sockets.remove(socket);
		}
	}
}
