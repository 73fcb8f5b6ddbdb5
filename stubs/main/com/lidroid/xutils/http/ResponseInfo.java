// Replacement for xUtils (com.lidroid.xutils, not served): what a finished transfer gives.
package com.lidroid.xutils.http;

/**
 * Holds only result; xUtils's ResponseInfo also carries the status code.
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
