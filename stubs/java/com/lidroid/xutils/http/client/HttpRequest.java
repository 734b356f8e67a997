/* Stand-in for the xUtils HTTP library's HttpRequest: only its nested HttpMethod
 * enum is used, to pick the method HttpUtils.send uses. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST here; the xUtils enum also has PUT, DELETE and others.
		 */
		GET, POST
	}
}
