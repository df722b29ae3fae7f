/*
 * Registers the device with the server. It first refreshes the stored GCM registration id when
 * Play services are available. It then PUTs the device id, platform, model, type, app version and
 * that id as JSON, and saves the access token from the reply. The result is null on success. On a
 * failed response or a reply without a token, the result is the response's message and the stored
 * token stays unchanged.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the device in with the facts Utils gathers and stores the device token the server returns.
 * The result is null on success, else the server's message.
 */
public class DeviceLoginTask extends BackgroundTask<String> {

    private static final String DEVICE_ID_KEY = "device_id";
    private static final String PLATFORM_KEY = "platform";
    private static final String MODEL_KEY = "model";
    private static final String DEVICE_TYPE_KEY = "device_type";
    private static final String APP_VERSION_KEY = "app_version";
    private static final String GCM_REG_ID_KEY = "gcm_reg_id";
    private static final String DEVICE_ACCESS_TOKEN_KEY = "access_token";

    public DeviceLoginTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        DefaultPreferenceManager preferences = DefaultPreferenceManager.get(mContext);
        // The registration id is asked for only where Play services are there.
        Boolean playServices = Utils.checkPlayServices(mContext);
        // checkPlayServices returns a Boolean that may be null, so it is checked before unboxing.
        // When it is null or false, the id stored from an earlier run, if any, is sent.
        if (playServices != null && playServices) {
            preferences.setGcmRegId(Utils.getGCMId(mContext));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(DEVICE_ID_KEY, Utils.getDeviceId(mContext));
            jsonObject.put(PLATFORM_KEY, Utils.getDevicePlatform());
            jsonObject.put(MODEL_KEY, Utils.getDeviceModel());
            jsonObject.put(DEVICE_TYPE_KEY, Utils.getDeviceType(mContext));
            jsonObject.put(APP_VERSION_KEY, Utils.getVersion(mContext));
            // Read back from preferences, so the body carries the id just set or the one saved
            // before.
            jsonObject.put(GCM_REG_ID_KEY, preferences.getGcmRegId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerResponse serverResponse = HttpManager.getInstance(mContext).put(
                Url.DEVICE_LOGIN.getUrl() + preferences.getLanguage().name().toLowerCase() + Url.DEVICE_LOGIN.getSeparator(),
                Url.DEVICE_LOGIN.getAccessToken(mContext), jsonObject.toString());
        if (serverResponse.isSuccess()) {
            try {
                // The reply's top-level access_token replaces the stored device access token.
                preferences.setDeviceAccessToken(new JSONObject(serverResponse.getContent()).getString(DEVICE_ACCESS_TOKEN_KEY));
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverResponse.getMessage();
    }
}
