/*
 * Loads the details of one product model, chosen by the id given to the constructor, together with
 * its variants. The reply is expected to nest the model under product_model_details by that same
 * id. Its name and textual content go into mProductModel, and each variant becomes a ModelVariant
 * in a sorted list. doInBackground returns null on success or the response message otherwise, and
 * the two getters expose the objects it filled.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.model.ModelVariant;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductModelDetailTask extends BackgroundTask<String> {

    private static final String MODEL_DETAILS_KEY = "product_model_details";
    private static final String MODEL_NAME_KEY = "model_name";
    private static final String TEXT_CONTENT_KEY = "textual_content";
    private static final String SEQUENCE_KEY = "sequence";
    private static final String VARIANTS_KEY = "variants";
    private static final String NAME_KEY = "name";
    private String mModelId;
    private ProductModel mProductModel;
    private ArrayList<ModelVariant> mModelVariants = new ArrayList<ModelVariant>();

    public GetProductModelDetailTask(Context context, String modelId) {
        super(context);
        // The model id forms the path and is also the key looked up in the response.
        mModelId = modelId;
        // Created up front so getProductModelDetails never returns null, even when the task fails.
        mProductModel = new ProductModel();
    }

    @Override
    protected String doInBackground(String... params) {
        ServerResponse serverResponse = HttpManager.getInstance(mContext).get(Url.MODEL_DETAILS.getUrl() + mModelId + Url.MODEL_DETAILS.getSeparator() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.MODEL_DETAILS.getSeparator(), Url.MODEL_DETAILS.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                // A reply without an entry for mModelId throws here and is reported through the
                // response message.
                JSONObject jsonObjectMessage = new JSONObject(serverResponse.getContent()).getJSONObject(MODEL_DETAILS_KEY).getJSONObject(mModelId);
                // The id is copied from the constructor argument, not read from the reply.
                mProductModel.setModelId(mModelId);
                mProductModel.setTextualContent(jsonObjectMessage.getString(TEXT_CONTENT_KEY));
                mProductModel.setModelName(jsonObjectMessage.getString(MODEL_NAME_KEY));
                // Variants are optional: a missing variants object leaves mModelVariants empty and
                // the call still succeeds.
                JSONObject variantsJSON = jsonObjectMessage.optJSONObject(VARIANTS_KEY);
                if(variantsJSON != null) {
                    JSONArray variantsJSONArray = variantsJSON.names();
                    for (int i = 0; variantsJSONArray != null && i < variantsJSONArray.length(); i++) {
                        JSONObject variantJSON = variantsJSON.getJSONObject(variantsJSONArray.getString(i));
                        ModelVariant variant = new ModelVariant();
                        variant.setSequence(variantJSON.getInt(SEQUENCE_KEY));
                        variant.setName(variantJSON.getString(NAME_KEY));
                        mModelVariants.add(variant);
                    }
                    // Sorted by the natural ordering of ModelVariant, because the keys come in
                    // whatever order the object yields.
                    Collections.sort(mModelVariants);
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverResponse.getMessage();
    }

    public ProductModel getProductModelDetails() {
        return mProductModel;
    }

    public ArrayList<ModelVariant> getModelVariants(){
        return mModelVariants;
    }

}
