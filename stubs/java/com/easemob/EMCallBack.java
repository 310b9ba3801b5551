/* Stand-in for the Easemob chat SDK's callback type (the chat service is not served here). */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
