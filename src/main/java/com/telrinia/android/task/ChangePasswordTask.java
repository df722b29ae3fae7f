/*
 * Sends the current and new password as a JSON PUT to the change-password endpoint for the user's
 * language. When the server accepts, the stored password becomes the new one and the result is
 * null. Otherwise the response's message is returned and the stored password is left as it was.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's password; on success the stored password becomes the new one. The
 * result is null on success, else the server's message.
 */
public class ChangePasswordTask extends BackgroundTask<String> {

    private static final String OLD_PASSWORD_KEY = "old_password";
    private static final String NEW_PASSWORD_KEY = "new_password";

    /**
     * Both passwords are fixed at construction, and doInBackground ignores its params.
     */
    private String mNewPassword;
    private String mCurrentPassword;

    public ChangePasswordTask(Context context, String newPassword, String currentPassword) {
        super(context);
        mNewPassword = newPassword;
        mCurrentPassword = currentPassword;
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(OLD_PASSWORD_KEY, mCurrentPassword);
            jsonObject.put(NEW_PASSWORD_KEY, mNewPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerResponse serverResponse = HttpManager.getInstance(mContext).put(
                Url.CHANGE_PASSWORD.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.CHANGE_PASSWORD.getSeparator(),
                Url.CHANGE_PASSWORD.getAccessToken(mContext), jsonObject.toString());
        if (serverResponse.isSuccess()) {
            // Saved only after success, so a rejected change keeps the stored password matching
            // the server's.
            DefaultPreferenceManager.get(mContext).setPassword(mNewPassword);
            return null;
        }
        return serverResponse.getMessage();
    }
}
