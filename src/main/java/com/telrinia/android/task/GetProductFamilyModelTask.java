/*
 * Loads the product families for the stored language into a list of ProductFamilyModel entries,
 * sorted by their natural ordering. Each entry in the product_details object becomes one model
 * carrying its sequence, name, image URL, id, details and redirect URL. When the response reports
 * isFetched, each family's image is removed from the Universal Image Loader memory and disk
 * caches. doInBackground returns null on success or the response message otherwise, and
 * getProducts returns the list it filled.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.model.ProductFamilyModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductFamilyModelTask extends BackgroundTask<String> {

    private static final String PRODUCT_FAMILY_MODEL_DETAILS = "product_details";
    private ArrayList<ProductFamilyModel> mList = new ArrayList<ProductFamilyModel>();

    public GetProductFamilyModelTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // Unlike the other product calls here, the path holds only the language segment, with no
        // product id.
        ServerResponse serverResponse = HttpManager.getInstance(mContext).get(Url.PRODUCTS.getUrl() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.PRODUCTS.getSeparator(), Url.PRODUCTS.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                JSONObject jsonObjectMessage = new JSONObject(serverResponse.getContent()).getJSONObject(PRODUCT_FAMILY_MODEL_DETAILS);
                // names() returns null for an empty object, which the loop condition turns into
                // zero iterations and an empty, successful list.
                JSONArray keys = jsonObjectMessage.names();
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    JSONObject product = jsonObjectMessage.getJSONObject(keys.getString(i));
                    ProductFamilyModel productFamilyModel = new ProductFamilyModel();
                    productFamilyModel.setSequence(product.getInt("sequence"));
                    productFamilyModel.setName(product.getString("product_name"));
                    productFamilyModel.setImageUrl(product.getString("image_url"));
                    productFamilyModel.setId(product.getString("product_id"));
                    productFamilyModel.setDetails(product.getString("product_details"));
                    productFamilyModel.setRedirectAppUrl(product.getString("redirect_url"));
                    // Both caches are keyed by the image URL, so evicting it stops a copy cached
                    // earlier under the same URL from being reused.
                    if (serverResponse.isFetched()) {
                        MemoryCacheUtils.removeFromCache(productFamilyModel.getImageUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(productFamilyModel.getImageUrl(), ImageLoader.getInstance().getDiskCache());
                    }
                    mList.add(productFamilyModel);
                }
                Collections.sort(mList);
                return null;
            } catch (JSONException e) {
                // A parse failure is printed and the method returns the response message, while
                // entries added before the failure stay in mList.
                e.printStackTrace();
            }

        }
        return serverResponse.getMessage();
    }

    public ArrayList<ProductFamilyModel> getProducts() {
        return mList;
    }

}
