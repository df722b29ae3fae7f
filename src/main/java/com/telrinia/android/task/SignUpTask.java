/*
 * Registers a new user by sending the name, mobile, e-mail and country id from a SignUpModel as a
 * JSON body in a PUT to the sign-up endpoint for the current language. Nothing is stored locally.
 * doInBackground returns null on success and the server's message on failure.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.model.SignUpModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTask extends BackgroundTask<String> {

    private static final String COUNTRY_ID_KEY = "country_id";
    private static final String EMAIL_KEY = "email";
    private static final String MOBILE_KEY = "mobile";
    private static final String USER_NAME_KEY = "user_name";

    private SignUpModel mSignUpModel;

    public SignUpTask(Context context, SignUpModel signUpModel) {
        super(context);

        mSignUpModel = signUpModel;
    }

    protected String doInBackground(String... strings) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(USER_NAME_KEY, mSignUpModel.getName());
            jsonObject.put(MOBILE_KEY, mSignUpModel.getPhone());
            jsonObject.put(EMAIL_KEY, mSignUpModel.getEmail());
            jsonObject.put(COUNTRY_ID_KEY, mSignUpModel.getCountryId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL has the same shape as the login call: base URL, then the lower-cased language
        // enum name, then the separator.
        String url = Url.USER_SIGN_UP.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.USER_SIGN_UP.getSeparator();
        ServerResponse serverResponse = HttpManager.getInstance(mContext).put(url, Url.USER_SIGN_UP.getAccessToken(mContext), jsonObject.toString());
        // A successful response body is never read, so only the success flag matters here.
        if (serverResponse.isSuccess()) {
            return null;
        } else {
            return serverResponse.getMessage();
        }
    }

}
