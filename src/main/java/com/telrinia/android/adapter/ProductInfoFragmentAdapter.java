/*
 * Feeds a view pager with one child fragment per string of product info content, one page per
 * array entry. Pages are rebuilt from the current array whenever the pager is refreshed.
 */
package com.telrinia.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrinia.android.ui.fragment.ProductInfoChildFragment;

/**
 * fragment pager adapter for product info web view pages
 */
public class ProductInfoFragmentAdapter extends FragmentStatePagerAdapter {

    private String[] mWebViewData = new String[2];

    public ProductInfoFragmentAdapter(FragmentManager fm, String[] webViewData) {
        super(fm);
        mWebViewData = webViewData;
    }

    /**
     * Replaces the page data; the pager only rebuilds once notifyDataSetChanged is called on this
     * adapter.
     */
    public void setWebViewData(String[] webViewData) {
        mWebViewData = webViewData;
    }

    @Override
    public Fragment getItem(int position) {
        return ProductInfoChildFragment.getInstance(mWebViewData[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged, so pages show the new array instead of the old strings.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null array yields no pages instead of failing.
        return mWebViewData == null ? 0 : mWebViewData.length;
    }
}
