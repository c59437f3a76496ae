package com.qihoo.gamehome.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

import com.qihoo.psdk.floating.LogUtil;

/**
 * Performs one HTTP GET attempt for RetryTask. work opens a connection through the agent's client
 * and reads the body, gunzipping it when the server reports gzip. A non-200 code or any exception
 * becomes error JSON instead. isValid accepts only text whose JSON errno is 0. The connection and
 * stream live in fields so that cleanup, which RetryTask calls after every attempt, can close
 * them.
 */
class HttpGetTask extends RetryTask {

	final HttpAgentImpl agent;
	HttpURLConnection conn = null;
	InputStream in = null;
	int errno = -1;

	HttpGetTask(HttpAgentImpl httpServerAgent) {
		agent = httpServerAgent;
	}

	@Override
	public Object work(Object[] args) {
		return fetchString((String[]) args);
	}

	public String fetchString(String... params) {
		String result = "";
		try {
			LogUtil.debug("HttpServerAgentImpl", "doGetReadSimpleString url = " + params[0]);

			conn = agent.client.openConnection(params[0]);

			String content_encoding = conn.getHeaderField("content-encoding");
			final int responseCode = conn.getResponseCode();
			// A non-200 code becomes error JSON with the code as its message, such as errmsg
			// "404". isValid rejects that, so RetryTask tries again.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				result = agent.errorJson(Integer.toString(responseCode));
			} else {
				if ("gzip".equals(content_encoding)) {
					in = new GZIPInputStream(conn.getInputStream());
				} else {
					in = conn.getInputStream();
				}
				result = agent.readString(in);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException("HttpServerAgentImpl", e);
			result = agent.errorJson(e.getMessage());
		} catch (IOException e) {
			LogUtil.logException("HttpServerAgentImpl", e);
			result = agent.errorJson(e.getMessage());
		} catch (Exception e) {
			LogUtil.logException("HttpServerAgentImpl", e);
			result = agent.errorJson(e.getMessage());
		}
		return result;
	}

	@Override
	public void cleanup() {
		HttpAgentImpl.closeQuietly(in);
		HttpAgentImpl.disconnectQuietly(conn);
	}

	@Override
	public boolean isValid(Object result) {
		return checkErrno((String) result);
	}

	/**
	 * Text that does not parse, or lacks errno, counts as -1. The errno field keeps the value from
	 * the latest check.
	 */
	public boolean checkErrno(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			errno = jsonObject.getInt("errno");
		} catch (Exception e) {
			errno = -1;
		}
		return errno == 0;
	}
}
