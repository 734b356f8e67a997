/* Stand-in for the xUtils HTTP library's HttpException: the error handed to
 * RequestCallBack.onFailure when a request fails (I/O error or a non-2xx answer). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * No status code is kept here, unlike xUtils, whose HttpException has getExceptionCode.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
