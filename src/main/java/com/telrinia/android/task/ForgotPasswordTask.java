/*
 * Sends the user's e-mail and mobile number as a JSON PUT to the forgot-password endpoint for the
 * current language. Nothing is stored locally. The result is null when the server accepts, else
 * the response's message.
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
 * Asks the server to mail a new password to the user with this e-mail and phone. The result is
 * null on success, else the server's message.
 */
public class ForgotPasswordTask extends BackgroundTask<String> {

    private static final String EMAIL_KEY = "email";
    private static final String MOBILE_KEY = "mobile";

    private String mEmail;
    private String mPhone;

    /**
     * The e-mail and phone are captured here, and doInBackground ignores its params.
     */
    public ForgotPasswordTask(Context context, String email, String phone) {
        super(context);
        mEmail = email;
        mPhone = phone;
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EMAIL_KEY, mEmail);
            jsonObject.put(MOBILE_KEY, mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerResponse serverResponse = HttpManager.getInstance(mContext).put(
                Url.FORGOT_PASSWORD.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.FORGOT_PASSWORD.getSeparator(),
                Url.FORGOT_PASSWORD.getAccessToken(mContext), jsonObject.toString());
        // No reply content is read; the outcome depends only on the response's success flag.
        return serverResponse.isSuccess() ? null : serverResponse.getMessage();
    }
}
