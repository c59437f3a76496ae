/*
 * Returns an unconnected HttpURLConnection set up for GET with connect and read timeouts; callers
 * connect to it and read from it.
 */
package com.qihoo.gamehome.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Opens GET connections; https goes through TrustAllManager.
 */
public class HttpClient {

	/**
	 * Milliseconds, used for both the connect and the read timeout, so each limit is 20 seconds.
	 */
	private static final int TIMEOUT = 20000;

	public HttpURLConnection openConnection(String url) throws IOException, GeneralSecurityException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext context = SSLContext.getInstance("TLS");
			// A fresh TLS context for each connection; the key managers and the random source are
			// passed as null, so the installed defaults are used.
			context.init(null, new TrustManager[] { new TrustAllManager(this) }, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
		}
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
