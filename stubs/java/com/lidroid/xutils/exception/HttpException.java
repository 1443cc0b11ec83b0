package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HTTP exception, which no registry serves: why a download failed.
 */
public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
