/*
 * Feeds a two-page pager that shows the login screen at position 0 and the sign-up screen at
 * position 1, taking each page from its fragment's getInstance().
 */
package com.telrinia.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrinia.android.ui.fragment.LoginFragment;
import com.telrinia.android.ui.fragment.SignUpFragment;

public class AccountPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Returned by getCount, which caps the positions the pager requests from getItem.
     */
    private final int PAGE_COUNT = 2;

    public AccountPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the sign-up page, so this must change together with
        // PAGE_COUNT.
        return position == 0 ? LoginFragment.getInstance() : SignUpFragment.getInstance();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
