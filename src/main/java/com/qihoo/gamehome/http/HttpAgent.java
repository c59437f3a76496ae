/*
 * Fetches the response body of a URL as a string.
 */
package com.qihoo.gamehome.http;

public interface HttpAgent {

	public String fetch(String url);

}
