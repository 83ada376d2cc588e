/*
 * Stand-in for the Easemob chat SDK's EMCallBack (com.easemob), written from the app's callers.
 * The stand-in calls it off the main thread, as the SDK does; progress runs from 0 to 100.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
