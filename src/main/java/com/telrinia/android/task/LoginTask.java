/*
 * Logs a user in by sending the e-mail and password as a JSON body in a PUT to the login endpoint
 * for the current language. On success it saves the returned token, the credentials, the country,
 * the name and the user type into DefaultPreferenceManager. doInBackground returns null when the
 * login succeeds and an error message otherwise.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BackgroundTask<String> {

    private static final String COUNTRY_ID_KEY = "country_id";
    private static final String EMAIL_KEY = "email";
    private static final String PASSWORD_KEY = "password";
    private static final String USER_ACCESS_TOKEN_KEY = "access_token";
    private static final String USER_TECHNICIAN_TEXT = "technician";
    private static final String USER_TYPE_KEY = "type";
    private static final String USER_NAME_KEY = "user_name";

    private String mEmailId;
    private String mPassword;

    public LoginTask(Context context, String emailId, String password) {
        super(context);
        mEmailId = emailId;
        mPassword = password;
    }

    /**
     * The strings argument is ignored, and all input comes from the constructor fields.
     */
    protected String doInBackground(String... strings) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PASSWORD_KEY, mPassword);
            jsonObject.put(EMAIL_KEY, mEmailId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the login base URL, then the language enum's name in lower case, then the
        // endpoint's separator, so a language named EN adds en before the separator.
        ServerResponse serverResponse = HttpManager.getInstance(mContext).put(
                Url.USER_LOGIN.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.USER_LOGIN.getSeparator(),
                Url.USER_LOGIN.getAccessToken(mContext), jsonObject.toString());
        try {
            if (serverResponse.isSuccess()) {
                JSONObject jsonObj = new JSONObject(serverResponse.getContent());
                // Both getString reads throw JSONException when their key is missing. They run
                // before any preference is written, so a response without access_token or type
                // stores nothing and goes to the catch.
                String accessToken = jsonObj.getString(USER_ACCESS_TOKEN_KEY);
                String type = jsonObj.getString(USER_TYPE_KEY);
                // country_id falls back to 1 when it is absent or not numeric.
                int countryId = jsonObj.optInt(COUNTRY_ID_KEY,1);
                DefaultPreferenceManager.get(mContext).setUserAccessToken(accessToken);
                DefaultPreferenceManager.get(mContext).setEmail(mEmailId);
                DefaultPreferenceManager.get(mContext).setPassword(mPassword);
                DefaultPreferenceManager.get(mContext).setLogin(true);
                DefaultPreferenceManager.get(mContext).setUserCountry(countryId);
                // The name signs the e-mails the app writes.
                DefaultPreferenceManager.get(mContext).setUserName(jsonObj.optString(USER_NAME_KEY, null));

                // The match ignores case, so Technician or TECHNICIAN also gives the technician
                // type. Every other value, including an empty one, is stored as a customer.
                if (type.equalsIgnoreCase(USER_TECHNICIAN_TEXT)) {
                    DefaultPreferenceManager.get(mContext).setUserType(DefaultPreferenceManager.USER_TYPE.TECHNICIAN);
                } else {
                    DefaultPreferenceManager.get(mContext).setUserType(DefaultPreferenceManager.USER_TYPE.CUSTOMER);
                }

                return null;
            } else {
                // A rejected login wipes the saved login state before the server's message is
                // returned.
                DefaultPreferenceManager.get(mContext).clearLogin();
                return serverResponse.getMessage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return serverResponse.getMessage();
        }
    }
}
