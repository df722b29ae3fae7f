/*
 * Loads the models of the stored product for the stored language and builds a sorted list of
 * ProductModel entries. Each model gets its sequence, id, name, excerpt, and thumbnail and image
 * URLs. It also gets a background color chosen from the BackgroundColor array resource by its
 * sequence. When the response reports isFetched, both image URLs are removed from the Universal
 * Image Loader memory and disk caches. doInBackground returns null on success or the response
 * message otherwise, and getModels returns the list.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.R;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductModelTask extends BackgroundTask<String> {

    private static final String PRODUCT_MODEL_DETAILS  = "product_models_details";

    private static final String MODEL_ID_KEY = "model_id";
    private static final String MODEL_SEQUENCE = "sequence";
    private static final String MODEL_NAME_KEY = "model_name";
    private static final String MODEL_IMG_URL = "image_url";
    private static final String MODEL_THUMB_URL  = "thumbnail_url";
    private static final String MODEL_EXCERPT  = "excerpt";

    private ArrayList<ProductModel> mProductModels = new ArrayList<ProductModel>();

    public GetProductModelTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        ServerResponse serverResponse = HttpManager.getInstance(mContext).get(Url.MODELS.getUrl() + DefaultPreferenceManager.get(mContext).getProductId() + Url.MODELS.getSeparator() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.MODELS.getSeparator(), Url.MODELS.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                JSONObject modelDetailJSON = new JSONObject(serverResponse.getContent()).getJSONObject(PRODUCT_MODEL_DETAILS);
                // Read once before the loop and shared by every model; the modulo below needs at
                // least four entries in this array.
                int[] bgColors = mContext.getResources().getIntArray(R.array.BackgroundColor);
                Iterator<?> keys = modelDetailJSON.keys();
                while (keys.hasNext()){
                    ProductModel productModel = new ProductModel();
                    JSONObject modelJSON = modelDetailJSON.getJSONObject(String.valueOf(keys.next()));
                    productModel.setSequence(modelJSON.getInt(MODEL_SEQUENCE));
                    productModel.setModelId(modelJSON.getString(MODEL_ID_KEY));
                    productModel.setModelName(modelJSON.getString(MODEL_NAME_KEY));
                    // The excerpt is stored as the model's textual content, the same field that
                    // GetProductModelDetailTask fills with the full text.
                    productModel.setTextualContent(modelJSON.getString(MODEL_EXCERPT));
                    productModel.setThumbnailUrl(modelJSON.getString(MODEL_THUMB_URL));
                    productModel.setImageUrl(modelJSON.getString(MODEL_IMG_URL));
                    // Colors cycle every four sequences: sequence 6 gives 6 % 4 = 2, the third
                    // color, the same as sequence 2.
                    productModel.setBackgroundColor(bgColors[productModel.getSequence()%4]);
                    // The thumbnail and the full image are cached under separate URLs, so both are
                    // evicted from each cache.
                    if(serverResponse.isFetched()) {
                        MemoryCacheUtils.removeFromCache(productModel.getImageUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(productModel.getImageUrl(), ImageLoader.getInstance().getDiskCache());
                        MemoryCacheUtils.removeFromCache(productModel.getThumbnailUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(productModel.getThumbnailUrl(), ImageLoader.getInstance().getDiskCache());
                    }
                    mProductModels.add(productModel);
                }
                // Sorting by ProductModel's natural ordering gives a fixed order, because the keys
                // come in whatever order the object yields.
                Collections.sort(mProductModels);
                return null;
            } catch (JSONException e) {
                // A parse failure is printed and the response message is returned, with any models
                // already added left in the list.
                e.printStackTrace();
            }
        }
        return serverResponse.getMessage();
    }
    public ArrayList<ProductModel> getModels(){
        return mProductModels;
    }

}
