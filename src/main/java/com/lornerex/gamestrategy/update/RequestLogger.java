/*
 * HTTP request interceptor for DownloadHttpClient that passes a curl-style rendering of each
 * request to the client's LogGate. It does so only when a gate exists, the gate reports its tag
 * and level as loggable, and the request is an HttpUriRequest.
 */
package com.lornerex.gamestrategy.update;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class RequestLogger implements HttpRequestInterceptor {
  final DownloadHttpClient downloader;

  RequestLogger(DownloadHttpClient httpClient) {
    downloader = httpClient;
  }

  public void process(HttpRequest request, HttpContext context) {
    LogGate gate = downloader.logGate;
    if (gate != null
        && gate.isLoggable()
        && request instanceof HttpUriRequest) {
      String curl = DownloadHttpClient.toCurl((HttpUriRequest) request, false);
      gate.log(curl);
    }
  }
}
