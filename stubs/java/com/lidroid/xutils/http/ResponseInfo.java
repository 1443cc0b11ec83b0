package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' response holder, which no registry serves: the result of a request (for a
 * download, the saved File).
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
