/*
 * Fetches the updates and new-developments text for the stored product and language. The reply
 * nests both strings under update_development_details, keyed by the product id. doInBackground
 * stores them and returns null, or returns the response message on failure. The getters give null
 * until a run has succeeded.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateDevelopmentTask extends BackgroundTask<String> {

    private static final String UPD_DEV_DETAILS = "update_development_details";
    private static final String UPD_KEY = "updates";
    private static final String DEV_KEY = "new_developments";
    private String mUpdates;
    private String mDevelopments;

    public GetUpdateDevelopmentTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        ServerResponse serverResponse = HttpManager.getInstance(mContext).get(Url.UPDATE_DEV.getUrl() + DefaultPreferenceManager.get(mContext).getProductId() + Url.UPDATE_DEV.getSeparator() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.UPDATE_DEV.getSeparator(), Url.UPDATE_DEV.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                // The product id is read again here to pick this product's entry; a reply without
                // it throws and falls through to the message.
                JSONObject resultJson = new JSONObject(serverResponse.getContent()).getJSONObject(UPD_DEV_DETAILS).getJSONObject(DefaultPreferenceManager.get(mContext).getProductId());
                mUpdates = resultJson.getString(UPD_KEY);
                mDevelopments = resultJson.getString(DEV_KEY);
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverResponse.getMessage();
    }

    public String getUpdates() {
        return mUpdates;
    }

    public String getDevelopments() {
        return mDevelopments;
    }

}
