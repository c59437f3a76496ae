package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app store's HTTP servers, on loopback. The app reaches it as its HTTP proxy
 * (http.proxyHost, http.proxyPort), so each request carries its full URL; and as its HTTPS proxy
 * (https.proxyHost, https.proxyPort), where a CONNECT is tunnelled to the same answers over TLS
 * with a certificate for *.appstore.example that the JDK's keytool makes at the start, in
 * keyStore() with the password "standin". It answers from the request and the catalogue file
 * stubs/catalogue.json:
 * <ul>
 * <li>/mintf/upgradeWalkthrough/pname/PKG: version_code, version_name and download_urls of PKG;</li>
 * <li>/mintf/getAppInfoByIds?pname=A,B: {"data":[...]} with the entries it knows;</li>
 * <li>/redirect/down?pname=PKG and /apk/PKG.apk: the package's file, its size as the catalogue
 * says, honouring Range with 206; sent in 16 KB chunks at a mobile link's pace;</li>
 * <li>/logo/PKG.png: a plain square icon;</li>
 * <li>/log.php: the statistics log, {"errno":0}.</li>
 * </ul>
 * Anything else is a 404.
 */
public class AppStoreServer {
	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnels;
	private final String keyStore;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final JSONArray catalogue;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public AppStoreServer(String cataloguePath) throws Exception {
		catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get(cataloguePath)), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(threads);
		server.start();

		keyStore = Files.createTempDirectory("appstore").resolve("appstore.p12").toString();
		new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", keyStore, "-storepass", "standin", "-keyalg", "EC", "-dname", "CN=appstore.example",
				"-ext", "SAN=dns:*.appstore.example", "-validity", "2").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "standin".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(context));
		tls.createContext("/", this::handle);
		tls.setExecutor(threads);
		tls.start();

		tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		threads.execute(() -> {
			try {
				while (true) {
					Socket client = tunnels.accept();
					threads.execute(() -> tunnel(client));
				}
			} catch (IOException e) {
				// closed
			}
		});
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The HTTPS proxy's port. */
	public int tlsPort() {
		return tunnels.getLocalPort();
	}

	/** The PKCS12 file of the TLS side's key and certificate, password "standin". */
	public String keyStore() {
		return keyStore;
	}

	/** Answers a CONNECT, then carries the bytes both ways between the client and the TLS side. */
	private void tunnel(Socket client) {
		try (Socket socket = client; Socket side = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
			InputStream in = socket.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			threads.execute(() -> {
				try {
					in.transferTo(side.getOutputStream());
					side.shutdownOutput();
				} catch (IOException e) {
					// either side closed
				}
			});
			side.getInputStream().transferTo(socket.getOutputStream());
		} catch (IOException e) {
			// either side closed
		}
	}

	/** The full URLs asked for so far. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The bytes of a package's file: its size from the catalogue, each byte derived from its offset. */
	public byte[] apk(String pname) throws JSONException {
		JSONObject entry = find(pname);
		byte[] apk = new byte[entry == null ? 0 : entry.optInt("size")];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + pname.length());
		}
		return apk;
	}

	private JSONObject find(String pname) throws JSONException {
		for (int i = 0; i < catalogue.length(); i++) {
			if (catalogue.getJSONObject(i).getString("pname").equals(pname)) {
				return catalogue.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject describe(JSONObject entry) throws JSONException {
		String pname = entry.getString("pname");
		JSONObject info = new JSONObject(entry.toString());
		info.put("logo_url", "http://img.appstore.example/logo/" + pname + ".png");
		info.put("download_urls", "http://dl.appstore.example/apk/" + pname + ".apk");
		return info;
	}

	private static String query(URI uri, String name) {
		String query = uri.getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		requests.add(exchange instanceof HttpsExchange ? "https://" + exchange.getRequestHeaders().getFirst("Host") + uri : uri.toString());
		try {
			if (path.startsWith("/mintf/upgradeWalkthrough/pname/")) {
				JSONObject entry = find(path.substring(path.lastIndexOf('/') + 1));
				if (entry == null) {
					send(exchange, 404, new byte[0], "text/plain");
				} else {
					JSONObject info = describe(entry);
					JSONObject answer = new JSONObject().put("version_code", info.get("version_code"))
							.put("version_name", info.get("version_name")).put("download_urls", info.get("download_urls"));
					send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json");
				}
			} else if (path.equals("/mintf/getAppInfoByIds")) {
				JSONArray data = new JSONArray();
				for (String pname : query(uri, "pname").split(",")) {
					JSONObject entry = find(pname);
					if (entry != null) {
						data.put(describe(entry));
					}
				}
				send(exchange, 200, new JSONObject().put("data", data).toString().getBytes("UTF-8"), "application/json");
			} else if (path.equals("/redirect/down") || path.startsWith("/apk/")) {
				String pname = path.equals("/redirect/down") ? query(uri, "pname") : path.substring(5, path.length() - 4);
				download(exchange, find(pname) == null ? null : apk(pname));
			} else if (path.startsWith("/logo/")) {
				BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				int colour = new Color(path.hashCode() | 0x404040).getRGB();
				for (int x = 0; x < 48; x++) {
					for (int y = 0; y < 48; y++) {
						icon.setRGB(x, y, colour);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(icon, "png", png);
				// octet-stream, not image/png: the JVM's URL.getContent turns an image type into an
				// ImageProducer, where Android's gives the stream that the app reads
				send(exchange, 200, png.toByteArray(), "application/octet-stream");
			} else if (path.endsWith("/log.php")) {
				send(exchange, 200, "{\"errno\":0}".getBytes("UTF-8"), "application/json");
			} else {
				send(exchange, 404, new byte[0], "text/plain");
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
		}
	}

	private void download(HttpExchange exchange, byte[] apk) throws Exception {
		if (apk == null) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		if (from > apk.length) {
			send(exchange, 416, new byte[0], "text/plain");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
		}
		exchange.sendResponseHeaders(range != null ? 206 : 200, apk.length - from);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int offset = from; offset < apk.length; offset += 16384) {
				out.write(apk, offset, Math.min(16384, apk.length - offset));
				out.flush();
				Thread.sleep(20);
			}
		} catch (IOException e) {
			// the app stopped reading: a paused download
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
