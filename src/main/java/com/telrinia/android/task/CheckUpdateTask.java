/*
 * Asks the server, with getNoCache, when each cached path last changed. Each path whose server
 * time is later than the time stored for its cached reply goes to HttpManager's modified list. The
 * result is null once every entry is processed, else the response's message. A JSON error partway
 * through leaves the entries before it already marked.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.model.DataModification;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads when each path last changed on the server. A path changed since its cached reply was
 * stored goes to HttpManager's modified list, so its next get fetches it afresh. The result is
 * null on success, else the server's message.
 */
public class CheckUpdateTask extends BackgroundTask<String> {

    private static final String CACHE_UPDATE_KEY = "cache_update";
    private static final String URL_KEY = "url";
    private static final String MODIFIED_KEY = "modified";

    public CheckUpdateTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // Uses getNoCache because a cached copy of this list would hide the very changes it
        // reports.
        ServerResponse serverResponse = HttpManager.getInstance(mContext).getNoCache(Url.MODIFICATION.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.MODIFICATION.getSeparator(), Url.MODIFICATION.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                JSONObject updates = new JSONObject(serverResponse.getContent()).getJSONObject(CACHE_UPDATE_KEY);
                Iterator<?> keys = updates.keys();
                while (keys.hasNext()) {
                    JSONObject update = updates.getJSONObject(String.valueOf(keys.next()));
                    DataModification modification = new DataModification();
                    modification.url = update.getString(URL_KEY);
                    modification.time = update.getLong(MODIFIED_KEY);
                    // Only a strictly later time marks the path. For example, modified 1700
                    // against a stored 1500 is added, while equal times are not.
                    if (modification.time > DefaultPreferenceManager.get(mContext).getCacheDate(modification.url)) {
                        HttpManager.getInstance(mContext).addToModifiedList(modification);
                    }
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverResponse.getMessage();
    }
}
