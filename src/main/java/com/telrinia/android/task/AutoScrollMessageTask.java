/*
 * Fetches the scrolling messages for the current language and orders them by their sequence field.
 * Their texts are joined into one string with five spaces between messages. The result is null
 * when the request fails or the JSON doesn't parse. An empty messages object gives an empty
 * string.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the scrolling messages. The result is their text in sequence order, one line, or null on
 * failure.
 */
public class AutoScrollMessageTask extends BackgroundTask<String> {

    private static final String SCROLLING_MESSAGES_KEY = "scrolling_messages";
    private static final String MESSAGE_KEY = "message";
    private static final String SEQUENCE_KEY = "sequence";
    private static final String MESSAGE_SEPARATOR = "     ";

    public AutoScrollMessageTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        ServerResponse serverResponse = HttpManager.getInstance(mContext).get(Url.SCROLLING_MESSAGE.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.SCROLLING_MESSAGE.getSeparator(), Url.SCROLLING_MESSAGE.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                JSONObject messagesJSON = new JSONObject(serverResponse.getContent()).getJSONObject(SCROLLING_MESSAGES_KEY);
                ArrayList<JSONObject> messages = new ArrayList<JSONObject>();
                // The messages come as an object keyed by name, and its key order is not defined.
                // Every entry is therefore collected into a list before sorting.
                Iterator<?> keys = messagesJSON.keys();
                while (keys.hasNext()) {
                    messages.add(messagesJSON.getJSONObject(String.valueOf(keys.next())));
                }
                Collections.sort(messages, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        // A missing sequence counts as 0 through optInt. For example, sequences 2,
                        // 0, 1 sort to 0, 1, 2.
                        return lhs.optInt(SEQUENCE_KEY) - rhs.optInt(SEQUENCE_KEY);
                    }
                });
                StringBuilder text = new StringBuilder();
                for (JSONObject message : messages) {
                    // The separator is added only once the builder already holds text. So "A" and
                    // "B" give "A     B", and an empty first message adds no leading gap.
                    text.append(text.length() > 0 ? MESSAGE_SEPARATOR : "").append(message.getString(MESSAGE_KEY));
                }
                return text.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
