/*
 * Shows three swipeable tabs of images, videos and documents, each built from a parcelable list
 * carried in the launching intent. The action bar title also comes from the intent. The public
 * keys below are the names a caller must use when filling that intent.
 */
package com.telrinia.android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.telrinia.android.R;
import com.telrinia.android.adapter.TechSupportTabPagerAdapter;
import com.telrinia.android.model.MDocument;
import com.telrinia.android.model.MImage;
import com.telrinia.android.model.MVideo;
import com.telrinia.android.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Tech Support Tab Activity
 */
public class TechSupportTabActivity extends BaseActivity {

	/**
	 * Intent extra keys that callers use to pass the image, video and document lists and the
	 * title.
	 */
	public static final String IMAGE_LIST = "image_list_key";
	public static final String VIDEO_LIST = "video_list_key";
	public static final String PDF_LIST = "pdf_list_key";
	public static final String TITLE = "title_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are looked up only after super.onCreate, once the layout from getLayoutId is meant
		// to be in place.
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.activity_walk_through_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_walk_through_pager);

        /** Getting the fields from the intent data **/
        ArrayList<MImage> imageList = getIntent().getParcelableArrayListExtra(IMAGE_LIST);
        // A missing extra yields null, which is handed to the adapter unchanged.
        ArrayList<MVideo> videoList = getIntent().getParcelableArrayListExtra(VIDEO_LIST);
        ArrayList<MDocument> documentList = getIntent().getParcelableArrayListExtra(PDF_LIST);

        // The titles are in the same order as the lists passed to the adapter: images, videos,
        // then documents.
        String[] titleString = {getString(R.string.fragment_tech_support_prod_wt_image_tab_title),
                getString(R.string.fragment_tech_support_prod_wt_videos_tab_title),
                getString(R.string.fragment_tech_support_prod_wt_docs_tab_title)};

        tabs.setTabTitles(titleString);
        // The page margin is given in pixels, not dp.
        viewPager.setPageMargin(10);
        TechSupportTabPagerAdapter adapter = new TechSupportTabPagerAdapter(getSupportFragmentManager(),
                imageList, videoList, documentList);
        viewPager.setAdapter(adapter);
        // The strip is bound only after the adapter is set, so it can read the page count.
        tabs.setViewPager(viewPager);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tech_support_tab;
    }

    @Override
    protected String getActionBarTitle() {
        // This is null when the intent has no TITLE extra.
        return getIntent().getStringExtra(TITLE);
    }

    @Override
    protected boolean hasDrawer() {
        // This screen has no navigation drawer.
        return false;
    }

    @Override
    protected int getActionBarProgressBar() {
        return 0;
    }

}
