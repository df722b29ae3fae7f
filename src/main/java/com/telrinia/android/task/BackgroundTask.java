package com.telrinia.android.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the app's tasks: doInBackground runs off the UI thread with the caller's context, and
 * the callback hears of the start and the result on the UI thread.
 */
public abstract class BackgroundTask<T> extends AsyncTask<String, Void, T> {

    protected Context mContext;
    private IAsyncTaskCallback<T> mCallback;

    public BackgroundTask(Context context) {
        mContext = context;
    }

    public void setAsyncCallback(IAsyncTaskCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (mCallback != null) {
            mCallback.onPreExec();
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (mCallback != null) {
            mCallback.onPostExec(result);
        }
    }
}
