/*
 * Fetches the app version list from the version endpoint and keeps the version string of the entry
 * named Android, which getAppVersion returns after the task has run.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionTask extends BackgroundTask<String> {

    private static final String APP_VERSIONS = "app_versions";
    private static final String NAME = "name";
    private static final String VERSION = "version";

    private String mAppVersion;

    public VersionTask(Context context) {
        super(context);
    }

    protected String doInBackground(String... strings) {
        ServerResponse response = HttpManager.getInstance(mContext).getNoCache(Url.VERSION.getUrl(), Url.VERSION.getAccessToken(mContext));
        if (response.isSuccess()) {
            try {
                JSONObject appVersionJson = new JSONObject(response.getContent()).getJSONObject(APP_VERSIONS);
                Iterator<?> keys = appVersionJson.keys();
                while (keys.hasNext()) {
                    String key = String.valueOf(keys.next());
                    JSONObject versionJSON = appVersionJson.getJSONObject(key);
                    // The name must equal Android exactly, including case, and the loop stops at
                    // the first match. JSONObject key order is not fixed, so which of several
                    // Android entries wins is not defined.
                    if (versionJSON.getString(NAME).equals("Android")) {
                        mAppVersion = versionJSON.getString(VERSION);
                        break;
                    }
                }
                // Null is returned even when no Android entry exists, which leaves mAppVersion
                // null. A non-null result carries the response message.
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response.getMessage();
    }

    public String getAppVersion() {
        return mAppVersion;
    }
}
