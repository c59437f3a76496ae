/*
 * A lazily created singleton HttpAgent whose fetch runs an HttpGetTask through RetryTask's retry
 * loop. The agent supplies that task with the shared HttpClient, the error-JSON builder and the
 * body reader. The string returned is the last attempt's body, with any leading HTML comment cut
 * off, or an error JSON carrying errno "-1".
 */
package com.qihoo.gamehome.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.qihoo.psdk.floating.LogUtil;

public class HttpAgentImpl implements HttpAgent {

	private static Lock lock = new ReentrantLock();
	private static HttpAgent instance = null;

	final HttpClient client = new HttpClient();

	private HttpAgentImpl() {
	}

	/**
	 * Double-checked creation under a static ReentrantLock. The inner check stops two threads that
	 * both saw null from each building an instance.
	 */
	public static HttpAgent getInstance() {
		if (instance == null) {
			try {
				lock.lock();
				if (instance == null) {
					instance = new HttpAgentImpl();
				}
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}

	public static void closeQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.logException("HttpServerAgentImpl", e);
		}
	}

	public static void disconnectQuietly(HttpURLConnection conn) {
		try {
			LogUtil.debug("HttpServerAgentImpl", "16*****************************************");
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtil.debug("HttpServerAgentImpl", "17*****************************************");
			LogUtil.logException("HttpServerAgentImpl", e);
		}
	}

	/**
	 * The message is inserted as given, unescaped. For example, errorJson("404") gives
	 * {"errno":"-1","errmsg":"404"}, which checkErrno reads as errno -1.
	 */
	String errorJson(String errmsg) {
		return "{\"errno\":\"-1\",\"errmsg\":\"" + errmsg + "\"}";
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it. On
	 * OutOfMemoryError it requests a GC, logs the error and returns null.
	 */
	private byte[] readBytes(InputStream is) throws IOException {
		byte[] byteData = null;
		byte[] byteBuffer = new byte[1024];
		int len = 0;
		try {
			ByteArrayOutputStream dos = new ByteArrayOutputStream();
			while ((len = is.read(byteBuffer)) != -1) {
				dos.write(byteBuffer, 0, len);
			}
			dos.close();
			byteData = dos.toByteArray();
			is.close();
		} catch (OutOfMemoryError e) {
			byteData = null;
			System.gc();
			LogUtil.logError("HttpServerAgentImpl", e);
		}
		return byteData;
	}

	final String readString(InputStream is) throws IOException {
		// Decodes with the platform default charset.
		String byteStr = new String(readBytes(is));
		StringBuffer strBuff = new StringBuffer();
		// A body that opens with an HTML comment is cut to start at the first brace.
		if (byteStr.startsWith("<!--")) {
			int startIndex = byteStr.indexOf("{");
			strBuff.append(byteStr.substring(startIndex));
		} else {
			strBuff.append(byteStr);
		}
		return strBuff.toString();
	}

	@Override
	public String fetch(String url) {
		RetryTask task = new HttpGetTask(this);
		// passed as a String[] so the task can cast its arguments back
		String resultStr = (String) task.runWithRetry(new String[] { url });
		return resultStr;
	}

}
