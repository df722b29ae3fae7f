/*
 * Callback pair for the start and the result of an asynchronous task.
 */
package com.telrinia.android.task;

public interface IAsyncTaskCallback<T> {

	void onPreExec();
	void onPostExec(T result);

}
