// Replacement for xUtils (com.lidroid.xutils, not served): a failed HTTP transfer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
