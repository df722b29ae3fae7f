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
        this.mEmailId = emailId;
        this.mPassword = password;
    }

    protected String doInBackground(String... strings) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PASSWORD_KEY, this.mPassword);
            jsonObject.put(EMAIL_KEY, this.mEmailId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerResponse serverResponse = HttpManager.getInstance(super.mContext).put(
                Url.USER_LOGIN.getUrl() + DefaultPreferenceManager.get(super.mContext).getLanguage().name().toLowerCase() + Url.USER_LOGIN.getSeparator(),
                Url.USER_LOGIN.getAccessToken(mContext), jsonObject.toString());
        try {
            if (serverResponse.isSuccess()) {
                String responseServer = serverResponse.getContent();
                JSONObject jsonObj = new JSONObject(responseServer);
                String accessToken = jsonObj.getString(USER_ACCESS_TOKEN_KEY);
                String type = jsonObj.getString(USER_TYPE_KEY);
                int countryId = jsonObj.optInt(COUNTRY_ID_KEY,1);
                DefaultPreferenceManager.get(super.mContext).setUserAccessToken(accessToken);
                DefaultPreferenceManager.get(super.mContext).setEmail(mEmailId);
                DefaultPreferenceManager.get(super.mContext).setPassword(mPassword);
                DefaultPreferenceManager.get(super.mContext).setLogin(true);
                DefaultPreferenceManager.get(super.mContext).setUserCountry(countryId);
                // The name signs the e-mails the app writes.
                DefaultPreferenceManager.get(super.mContext).setUserName(jsonObj.optString(USER_NAME_KEY, null));

                if (type.equalsIgnoreCase(USER_TECHNICIAN_TEXT)) {
                    DefaultPreferenceManager.get(super.mContext).setUserType(DefaultPreferenceManager.USER_TYPE.TECHNICIAN);
                } else {
                    DefaultPreferenceManager.get(super.mContext).setUserType(DefaultPreferenceManager.USER_TYPE.CUSTOMER);
                }

                return null;
            } else {
                DefaultPreferenceManager.get(super.mContext).clearLogin();
                return serverResponse.getMessage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return serverResponse.getMessage();
        }
    }
}
