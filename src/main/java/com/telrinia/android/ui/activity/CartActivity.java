/*
 * Shows the cart layout under a fixed cart title, with no navigation drawer and 0 as its progress
 * bar id, through the base class's layout and title hooks.
 */
package com.telrinia.android.ui.activity;

import com.telrinia.android.R;

public class CartActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.action_bar_title_cart);
    }

    @Override
    protected boolean hasDrawer() {
        return false;
    }

    @Override
    protected int getActionBarProgressBar() {
        // Reports 0 instead of a view id.
        return 0;
    }


}
