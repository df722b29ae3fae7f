/*
 * Builds a side-by-side comparison of two product models. It runs GetProductModelTask inline on
 * the same background thread to find both ids in the models list. It then fetches each model's
 * details and merges their specification objects into rows: first every key of the first model in
 * its iteration order, then the keys only the second model has. Callers read getModel1, getModel2
 * and getSpecList after a null result; a non-null result can leave them partial.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.R;
import com.telrinia.android.model.CompareSpecModel;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads two models as the models list gives them, and one row per specification of either model,
 * blank where a model lacks it. The result is null on success, else the message to show.
 */
public class GetCompareSpecTask extends BackgroundTask<String> {

    private static final String MODEL_DETAILS_KEY = "product_model_details";
    private static final String SPECIFICATIONS_KEY = "specifications";

    private String mModelId1;
    private String mModelId2;
    private ProductModel mModel1;
    private ProductModel mModel2;
    private ArrayList<CompareSpecModel> mSpecList = new ArrayList<CompareSpecModel>();

    public GetCompareSpecTask(Context context, String modelId1, String modelId2) {
        super(context);
        mModelId1 = modelId1;
        mModelId2 = modelId2;
    }

    @Override
    protected String doInBackground(String... params) {
        GetProductModelTask modelsTask = new GetProductModelTask(mContext);
        // Called directly rather than executed, so it runs synchronously here and its own callback
        // never fires. Any message it returns ends the comparison.
        String message = modelsTask.doInBackground();
        if (message != null) {
            return message;
        }
        for (ProductModel model : modelsTask.getModels()) {
            if (model.getModelId().equals(mModelId1)) {
                mModel1 = model;
            }
            if (model.getModelId().equals(mModelId2)) {
                mModel2 = model;
            }
        }
        // If either id is absent from the models list, the generic error is returned before any
        // detail request is made.
        if (mModel1 == null || mModel2 == null) {
            return mContext.getString(R.string.http_manager_generic_error);
        }
        // Both details are requested before either is checked, so a failed first request still
        // costs the second.
        ServerResponse response1 = getDetails(mModelId1);
        ServerResponse response2 = getDetails(mModelId2);
        if (!response1.isSuccess()) {
            return response1.getMessage();
        }
        if (!response2.isSuccess()) {
            return response2.getMessage();
        }
        try {
            JSONObject specs1 = getSpecifications(response1, mModelId1);
            JSONObject specs2 = getSpecifications(response2, mModelId2);
            Iterator<?> keys = specs1.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                // The second value uses optString, which gives "" for a key only the first model
                // has. For example, first {ram:4} and second {os:x} give rows ram 4/"" and os
                // ""/x.
                mSpecList.add(new CompareSpecModel(key, specs1.getString(key), specs2.optString(key)));
            }
            keys = specs2.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                // Skips keys the first loop already added, so no key gets two rows.
                if (!specs1.has(key)) {
                    mSpecList.add(new CompareSpecModel(key, "", specs2.getString(key)));
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return mContext.getString(R.string.http_manager_generic_error);
        }
    }

    private ServerResponse getDetails(String modelId) {
        return HttpManager.getInstance(mContext).get(Url.MODEL_DETAILS.getUrl() + modelId + Url.MODEL_DETAILS.getSeparator() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.MODEL_DETAILS.getSeparator(), Url.MODEL_DETAILS.getAccessToken(mContext));
    }

    /**
     * Reads product_model_details, then the object under the model id. A missing specifications
     * object becomes an empty one, so that model gives blanks instead of an error.
     */
    private JSONObject getSpecifications(ServerResponse response, String modelId) throws JSONException {
        JSONObject specifications = new JSONObject(response.getContent()).getJSONObject(MODEL_DETAILS_KEY)
                .getJSONObject(modelId).optJSONObject(SPECIFICATIONS_KEY);
        return specifications == null ? new JSONObject() : specifications;
    }

    public ProductModel getModel1() {
        return mModel1;
    }

    public ProductModel getModel2() {
        return mModel2;
    }

    public ArrayList<CompareSpecModel> getSpecList() {
        return mSpecList;
    }
}
