/* Stand-in for xUtils 2's HttpException: why a request failed. */
package com.lidroid.xutils.exception;

/**
 * Only a message is kept here; xUtils' HttpException also carries a code (getExceptionCode).
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}
}
