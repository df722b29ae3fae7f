/*
 * Serves a fixed two-page cart pager, positions 0 and 1. Page 0 is the product fragment, and the
 * other position is the spare fragment. Each getItem call builds the spare fragment afresh,
 * passing a flag that is true when the local CartModel table holds no spare rows.
 */
package com.telrinia.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.activeandroid.query.Select;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.ui.fragment.CartProductFragment;
import com.telrinia.android.ui.fragment.CartSpareFragment;

/**
 * The cart's two pages in the order of its tab titles: products, then spares.
 */
public class CartPagerAdapter extends FragmentStatePagerAdapter {

    public CartPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return CartProductFragment.getInstance();
        }
        // The flag comes from an ActiveAndroid query that runs on whatever thread calls getItem.
        return CartSpareFragment.getInstance(new Select().from(CartModel.class).where("type = ?", CartModel.TYPE_SPARE).execute().isEmpty());
    }

    @Override
    public int getCount() {
        return 2;
    }
}
