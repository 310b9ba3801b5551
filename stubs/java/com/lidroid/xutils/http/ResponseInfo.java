/* Stand-in for xUtils 2's ResponseInfo: the answer to a request, its body in result. */
package com.lidroid.xutils.http;

/**
 * Only the body is kept here; xUtils' ResponseInfo also carries the status code.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
