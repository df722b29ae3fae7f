package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

/**
 * Ends the user's session on the server and clears the login here. The result tells whether the
 * server ended the session.
 */
public class DeleteLoginSessionTask extends BackgroundTask<Boolean> {

    public DeleteLoginSessionTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean success = HttpManager.getInstance(mContext).delete(
                Url.USER_LOGOUT.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.USER_LOGOUT.getSeparator(),
                Url.USER_LOGOUT.getAccessToken(mContext)).isSuccess();
        DefaultPreferenceManager.get(mContext).clearLogin();
        return success;
    }
}
