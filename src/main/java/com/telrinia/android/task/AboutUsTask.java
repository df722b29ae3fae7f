/*
 * Fetches the legal content for the user's current language and fills the held AboutUsModel with
 * the about text, privacy URL and terms URL. Callers read getAboutDetail after the callback
 * receives null. When the request fails or the JSON doesn't parse, the result is the response's
 * message instead. A parse error after the first setter leaves the model partly filled.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.model.AboutUsModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the about text and the privacy and terms links. The result is null on success, else the
 * server's message.
 */
public class AboutUsTask extends BackgroundTask<String> {

    private static final String LEGAL_CONTENT_KEY = "legal_content";
    private static final String ABOUT_US_KEY = "about_us";
    private static final String PRIVACY_URL_KEY = "privacy_url";
    private static final String TERMS_URL_KEY = "terms_url";

    private AboutUsModel mAboutUsModel = new AboutUsModel();

    public AboutUsTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // The URL is the endpoint base, then the lower-cased language enum name, then the
        // endpoint's separator. For example, a language named EN gives base + "en" + separator.
        ServerResponse serverResponse = HttpManager.getInstance(mContext).get(Url.ABOUT_US.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.ABOUT_US.getSeparator(), Url.ABOUT_US.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                JSONObject legalJSON = new JSONObject(serverResponse.getContent()).getJSONObject(LEGAL_CONTENT_KEY);
                mAboutUsModel.setContent(legalJSON.getString(ABOUT_US_KEY));
                mAboutUsModel.setPrivacyUrl(legalJSON.getString(PRIVACY_URL_KEY));
                mAboutUsModel.setTermsUrl(legalJSON.getString(TERMS_URL_KEY));
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverResponse.getMessage();
    }

    public AboutUsModel getAboutDetail() {
        return mAboutUsModel;
    }
}
