/*
 * Wraps an Apache DefaultHttpClient. create sets an optional user agent, and the constructor adds
 * a request logger and a proxy route planner. Callers then execute requests and call close when
 * done. toCurl renders a request as a curl command line for logging.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The downloader's HTTP client; it follows the JVM's proxy settings.
 */
public class DownloadHttpClient {
  private final DefaultHttpClient client;

  /**
   * Neither create nor the constructor sets it, so it starts as null.
   */
  LogGate logGate;

  private DownloadHttpClient(DefaultHttpClient client) {
    this.client = client;
    client.addRequestInterceptor(new RequestLogger(this));
    // Each request is routed through whatever proxy the ProxySelector captured here chooses for
    // its target.
    client.setRoutePlanner(new ProxySelectorRoutePlanner(
        client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
  }

  public static DownloadHttpClient create(String userAgent, Context context) {
    DefaultHttpClient client = new DefaultHttpClient();
    // A null user agent keeps the library's default.
    if (userAgent != null) {
      HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }
    return new DownloadHttpClient(client);
  }

  public HttpParams getParams() {
    return client.getParams();
  }

  public HttpResponse execute(HttpUriRequest request) throws IOException {
    return client.execute(request);
  }

  public void close() {
    // Releases the connections that the client's connection manager holds.
    client.getConnectionManager().shutdown();
  }

  /**
   * The request as a curl command line; Authorization and Cookie headers only when logAuthToken.
   */
  static String toCurl(HttpUriRequest request, boolean logAuthToken) {
    StringBuilder builder = new StringBuilder("curl -X ").append(request.getMethod());
    for (Header header : request.getAllHeaders()) {
      String name = header.getName();
      // The name match ignores case, so headers named cookie or AUTHORIZATION are left out too.
      if (!logAuthToken && ("Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name))) {
        continue;
      }
      builder.append(" --header \"").append(header.toString().trim()).append("\"");
    }
    return builder.append(" \"").append(request.getURI()).append("\"").toString();
  }
}
