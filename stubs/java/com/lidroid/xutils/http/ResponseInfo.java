/* Stand-in for the xUtils HTTP library's ResponseInfo: carries the response body
 * (read as UTF-8 text) to RequestCallBack.onSuccess in the public field result. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
