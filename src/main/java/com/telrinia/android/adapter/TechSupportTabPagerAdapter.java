/*
 * Backs the tech support view pager with three tabs, built once in the constructor from lists of
 * images, videos and documents. The order they are added fixes the tab positions: images at 0,
 * videos at 1, documents at 2.
 */
package com.telrinia.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrinia.android.model.MDocument;
import com.telrinia.android.model.MImage;
import com.telrinia.android.model.MVideo;
import com.telrinia.android.ui.fragment.TechSupportDocumentFragment;
import com.telrinia.android.ui.fragment.TechSupportImageFragment;
import com.telrinia.android.ui.fragment.TechSupportVideoFragment;

import java.util.ArrayList;

/**
 * view pager adapter for tech support view pager
 */
public class TechSupportTabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the fragment instances; getItem hands back these same objects rather than creating new
     * ones.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    public TechSupportTabPagerAdapter(FragmentManager fm, ArrayList<MImage> imageArrayList, ArrayList<MVideo> videoArrayList, ArrayList<MDocument> documentArrayList) {
        super(fm);
        mFragments.add(TechSupportImageFragment.getInstance(imageArrayList));
        mFragments.add(TechSupportVideoFragment.getInstance(videoArrayList));
        mFragments.add(TechSupportDocumentFragment.getInstance(documentArrayList));
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // Always three, one per content list, since only the constructor adds to the list.
        return mFragments.size();
    }
}
