/*
 * Loads the spare parts of the stored product for the stored language into a sorted list of
 * SpareModel entries. Unlike the other tasks in this package, it returns the ServerResponse itself
 * rather than a message string, and getSpareList exposes the list afterwards.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.model.SpareModel;
import com.telrinia.android.R;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSpareListTask extends BackgroundTask<ServerResponse> {

    private static final String SPARE_MODEL_DETAILS = "spares";
    private static final String SPARE_SEQUENCE = "sequence";
    private static final String SPARE_NAME = "spare_name";
    /**
     * Filled by doInBackground; it is empty before the task has run and after a parse failure.
     */
    private ArrayList<SpareModel> mSpareList = new ArrayList<SpareModel>();

    public GetSpareListTask(Context context) {
        super(context);
    }

    @Override
    protected ServerResponse doInBackground(String... params) {
        ServerResponse serverResponse = HttpManager.getInstance(mContext).getNoCache(Url.SPARES.getUrl() + DefaultPreferenceManager.get(mContext).getProductId() + Url.SPARES.getSeparator() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.SPARES.getSeparator(), Url.SPARES.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                JSONObject spareDetailJSON = new JSONObject(serverResponse.getContent()).getJSONObject(SPARE_MODEL_DETAILS);
                JSONArray sparesJSON = spareDetailJSON.names();
                // names() gives null for an empty spares object, so the loop runs zero times and
                // an empty list counts as success.
                for (int i = 0; sparesJSON != null && i < sparesJSON.length(); i++) {
                    SpareModel spareModel = new SpareModel();
                    String key = sparesJSON.getString(i);
                    JSONObject value = spareDetailJSON.getJSONObject(key);
                    // The JSON key itself serves as the spare's id, since the entry body holds
                    // only its name and sequence.
                    spareModel.setSpareModelId(key);
                    spareModel.setSpareModelName(value.getString(SPARE_NAME));
                    spareModel.setSequence(value.getInt(SPARE_SEQUENCE));
                    mSpareList.add(spareModel);
                }
                Collections.sort(mSpareList);
                // A null result signals success; the failed response is handed back otherwise
                serverResponse = null;
            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing drops spares read before the bad entry, so callers never see a partial
                // list.
                mSpareList.clear();
                // The response's own message is replaced by the generic error string before the
                // response is returned.
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            }
        }
        // Non-null when the request failed or its spares could not be read.
        return serverResponse;
    }

    public ArrayList<SpareModel> getSpareList() {
        return mSpareList;
    }

}
