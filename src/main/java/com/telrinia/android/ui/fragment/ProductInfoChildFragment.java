package com.telrinia.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Child Fragment to display the data
 */
public class ProductInfoChildFragment extends Fragment {

    private static final String WV_DATA_KEY = "web_view_data_key";

    /**
     * The HTML is kept in the arguments so a recreated fragment can load it again.
     */
    public static ProductInfoChildFragment getInstance(String webViewData) {
        ProductInfoChildFragment productInfoChildFragment = new ProductInfoChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WV_DATA_KEY, webViewData);
        productInfoChildFragment.setArguments(bundle);
        return productInfoChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        String webViewData = getArguments().getString(WV_DATA_KEY);
        // The string is loaded as HTML content as it is, not as a URL or URL-encoded data. A new
        // WebView is built on each onCreateView.
        webView.loadDataWithBaseURL(null, webViewData, "text/html", "utf-8", null);
        return webView;
    }
}
