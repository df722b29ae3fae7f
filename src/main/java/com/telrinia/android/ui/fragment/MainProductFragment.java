/*
 * Shows one product family, passed in as a Parcelable argument: its name, and its image loaded by
 * ImageLoader with a spinner visible during the load. Each time the view is created, a Flurry
 * event with the family name is logged. Tapping the image takes one of two paths. If the family's
 * redirect URL is empty, the product id and name go into DefaultPreferenceManager and
 * BaseDrawerActivity opens. Otherwise the URL is handed to the system as a browsable view intent.
 */
package com.telrinia.android.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.model.ProductFamilyModel;
import com.telrinia.android.ui.activity.BaseDrawerActivity;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.Map;

public class MainProductFragment extends Fragment {

    /**
     * The one Bundle key shared by getInstance, which writes the family, and onCreateView, which
     * reads it back.
     */
    private static final String PRODUCT_KEY = "product_family_name";
    private CircularProgressBar mProgressBar;
    private ProductFamilyModel mProductFamilyModel;

    /**
     * Passing the family through setArguments keeps it available when the framework recreates the
     * fragment, since arguments are restored with it.
     */
    public static MainProductFragment getInstance(ProductFamilyModel productFamily) {
        MainProductFragment mainProductFragment = new MainProductFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PRODUCT_KEY, productFamily);
        mainProductFragment.setArguments(bundle);
        return mainProductFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_display, container, false);
        ImageView productImageView = (ImageView) view.findViewById(R.id
                .activity_product_selector_product_image_view);
        productImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty redirect URL selects the in-app path. The id and name are written to
                // preferences before startActivity, so they are in place when BaseDrawerActivity
                // starts.
                if (mProductFamilyModel.getRedirectAppUrl().isEmpty()) {
                    Intent intent = new Intent(getActivity(), BaseDrawerActivity.class);
                    DefaultPreferenceManager.get(getActivity()).setProductId(mProductFamilyModel.getId());
                    DefaultPreferenceManager.get(getActivity()).setProductName(mProductFamilyModel.getName());
                    startActivity(intent);
                } else {
                    // A non-empty URL is opened with ACTION_VIEW and CATEGORY_BROWSABLE. If no
                    // activity accepts it, a toast says so.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(mProductFamilyModel.getRedirectAppUrl()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.fragment_main_product_no_app_message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mProgressBar = (CircularProgressBar) view.findViewById(R.id
                .activity_product_selector_progress_bar);
        TextView productNameText = (TextView) view.findViewById(R.id
                .activity_product_selector_product_name_text_view);
        // The model is read after the click listener is set; that works only because the listener
        // runs on a tap, after this method has returned.
        mProductFamilyModel = getArguments().getParcelable(PRODUCT_KEY);
        FontHelper.setFont(productNameText, FontHelper.Font.ROBOTO_CONDENSED);
        productNameText.setText(mProductFamilyModel.getName());
        Map<String, String> productSelectionMap = new HashMap<>();
        productSelectionMap.put(Constant.PRODUCT_SELECTOR_MAP_KEY, mProductFamilyModel.getName());
        // Logs one event per view creation, with the family name under PRODUCT_SELECTOR_MAP_KEY,
        // so a recreated view logs again.
        FlurryAgent.logEvent(Constant.PRODUCT_SELECTOR_MAIN_KEY, productSelectionMap);
        // The spinner is shown when loading starts and hidden on failure, completion or
        // cancellation, so each of the three ends of a load clears it.
        ImageLoader.getInstance().displayImage(mProductFamilyModel.getImageUrl(),
                productImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
        return view;
    }
}
