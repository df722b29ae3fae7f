/*
 * Shows a paged carousel of product families above a rotating text message, and offers a store
 * update when the server reports a different app version. Three background tasks feed the screen:
 * a version check started once in onCreate, and the message and product loads, which run again on
 * each resume and on each LoadAPIEvent. Each product load replaces the pager adapter and then
 * returns to the page held in mLastPagerPosition, which onPause and a saved state both write.
 * Auto-scroll is non-cycling, so the page listener stops it on the last page and posts
 * mFirstPageRunnable to jump back to the first page, a runnable that onPause cancels and onResume
 * posts again.
 */
package com.telrinia.android.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.event.LoadAPIEvent;
import com.telrinia.android.model.ProductFamilyModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.task.AutoScrollMessageTask;
import com.telrinia.android.task.GetProductFamilyModelTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.task.VersionTask;
import com.telrinia.android.ui.fragment.MainProductFragment;
import com.telrinia.android.ui.view.AutoScrollViewPager;
import com.telrinia.android.ui.view.ScrollTextView;
import com.telrinia.android.ui.view.ZoomOutPageTransformer;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

public class ProductSelectorActivity extends BaseActivity implements
		ISimpleDialogListener {

	private static final String VIEWPAGER_PAGE_NO = "viewpager_page_no_key";
	private static final int VIEWPAGER_TIME_INTERVAL = 5000;
	private static final int UPDATE_APP_DIALOG = 100;

	private AutoScrollViewPager mViewPager;
	private TextSwitcher mScrollContainer;
	private CirclePageIndicator mIndicator;
	private int mLastPagerPosition;

	/**
	 * One shared callback serves every scroll-message task, so a reload shows the placeholder
	 * first and then the new text.
	 */
	private IAsyncTaskCallback<String> mScrollAPICallback = new IAsyncTaskCallback<String>() {

		@Override
		public void onPreExec() {
			mScrollContainer.setText("...");
		}

		@Override
		public void onPostExec(String result) {
			// A null result keeps whatever text is showing, which is the placeholder if this load
			// replaced a previous message.
			if (result != null) {
				mScrollContainer.setText(result);
			}
		}
	};
	private ProductViewPagerAdapter mProductViewPagerAdapter;
	// The pending return from the last page to the first, cancelled while the activity is paused.
	private Runnable mFirstPageRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, so a LoadAPIEvent reloads this screen even while it
		// is paused.
		EventBus.getDefault().register(this);
		mViewPager = (AutoScrollViewPager) findViewById(R.id.auto_scroll_pager);
		mScrollContainer = (TextSwitcher) findViewById(R.id.activity_product_selector_scroll_text);
		mIndicator = (CirclePageIndicator) findViewById(R.id.activity_product_selector_page_indicator);

		mScrollContainer.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ScrollTextView textView = (ScrollTextView) getLayoutInflater()
						.inflate(R.layout.layout_scroll_text_view, null);
				FontHelper.setFont(textView, FontHelper.Font.ROBOTO_CONDENSED);
				return textView;
			}
		});
		mScrollContainer.setInAnimation(this, android.R.anim.fade_in);
		mScrollContainer.setOutAnimation(this, android.R.anim.fade_out);

		final VersionTask versionTask = new VersionTask(this);
		versionTask.setAsyncCallback(new IAsyncTaskCallback<String>() {

			@Override
			public void onPreExec() {

			}

			@Override
			public void onPostExec(String result) {
				// A null result means the check succeeded, the same rule the products callback
				// uses, where a non-null result is shown as an error message.
				if (result == null) {
					// Any mismatch with the server version shows the dialog, not only a newer one,
					// because the strings are compared for equality.
					if (!Utils.getVersion(ProductSelectorActivity.this).equals(
							versionTask.getAppVersion())) {
						// No request code is set, and the button callbacks below ignore it, so the
						// positive button always opens the store.
						SimpleDialogFragment
								.createBuilder(ProductSelectorActivity.this,
										getSupportFragmentManager())
								.setTitle(R.string.update_app_dialog_title)
								.setMessage(R.string.update_app_dialog_message)
								.setNegativeButtonText(
										R.string.update_app_dialog_later_button)
								.setPositiveButtonText(
										R.string.update_app_dialog_update_button)
								.show();
					}
				}
			}
		});
		// The thread pool lets this check run alongside the message and product loads instead of
		// queuing behind them on the serial default executor.
		versionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		mViewPager.setScrollDurationFactor(3);
		// Cycling is off because wrapping from the last page back to the first is done by the page
		// listener below.
		mViewPager.setCycle(false);
		mViewPager.setStopScrollWhenTouch(true);
		mViewPager.setInterval(VIEWPAGER_TIME_INTERVAL);
		mViewPager.startAutoScroll();
		mViewPager.setCurrentItem(0);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		mViewPager.setPageMargin(10);

		// The listener goes on the indicator because CirclePageIndicator installs itself as the
		// pager's listener and forwards page events to this one.
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				int totalCount = mProductViewPagerAdapter.getCount();
				// For example, with four products, selecting position 3 makes 3 + 1 equal the
				// count of 4, so only the last page stops the scroll.
				if ((position + 1) == totalCount) {
					/*
					 * On last page, stopping AutoScroll for 5 sec and restart
					 * from first element on complete of 5 sec from last element
					 * on page.
					 */
					mViewPager.stopAutoScroll();
					// The same 5000 ms delay keeps the last page on screen as long as the others.
					// If the user is touching the pager when the delay ends, auto-scroll stays
					// stopped; if the user has swiped back, auto-scroll resumes from that page.
					mViewPager.removeCallbacks(mFirstPageRunnable);
					// The runnable is kept in a field so onPause can cancel it, and once set, each
					// onResume posts it again, so its own checks decide whether it acts.
					mViewPager.postDelayed(mFirstPageRunnable = new Runnable() {

						@Override
						public void run() {
							if (!mViewPager.isViewTouched()) {
								if (mViewPager.getCurrentItem() + 1 == mProductViewPagerAdapter.getCount()) {
									// Jumping without smooth scrolling returns straight to the
									// first page instead of sliding back through every page.
									mViewPager.setCurrentItem(0, false);
								}
								mViewPager.startAutoScroll();
							}
						}
					}, VIEWPAGER_TIME_INTERVAL);
				}
			}
		});

		if (savedInstanceState != null) {
			// The saved page is only recorded here; it is applied after the next product load.
			int pageNo = savedInstanceState.getInt(VIEWPAGER_PAGE_NO);
			// The adapter comes with the products, which restore this page once loaded.
			mLastPagerPosition = pageNo;
			if (mProductViewPagerAdapter != null
					&& mProductViewPagerAdapter.getCount() >= pageNo) {
				mViewPager.setCurrentItem(pageNo, false);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpManager.getInstance(this).destroyInstance();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the visible page across recreation so onCreate can hand it to the next product
		// load.
		outState.putInt(VIEWPAGER_PAGE_NO, mViewPager.getCurrentItem());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_selector;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.action_bar_title_product_selector);
	}

	@Override
	protected boolean hasDrawer() {
		return false;
	}

	@Override
	protected int getActionBarProgressBar() {
		return 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mViewPager.stopAutoScroll();
		// Cancels a pending return to the first page so it cannot fire while the screen is hidden.
		mViewPager.removeCallbacks(mFirstPageRunnable);
		// The product load in the next onResume builds a new adapter, and this value brings the
		// pager back to the same page.
		mLastPagerPosition = mViewPager.getCurrentItem();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewPager.startAutoScroll();
		if (mFirstPageRunnable != null) {
			mViewPager.postDelayed(mFirstPageRunnable, VIEWPAGER_TIME_INTERVAL);
		}
		setActionBarTitle(getString(R.string.action_bar_title_product_selector));
		loadScrollMessage();
		// Products are loaded on every resume, so each return to this screen rebuilds the pager
		// with fresh data.
		loadProducts();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * EventBus delivers a posted LoadAPIEvent to this method by name and type, repeating the same
	 * two loads as onResume.
	 */
	public void onEvent(LoadAPIEvent event) {
		loadScrollMessage();
		loadProducts();
	}

	/**
	 * Load products API.
	 */
	private void loadProducts() {

		final GetProductFamilyModelTask productsTask = new GetProductFamilyModelTask(
				this);
		productsTask.setAsyncCallback(new IAsyncTaskCallback<String>() {

			@Override
			public void onPreExec() {

			}

			@Override
			public void onPostExec(String result) {
				if (result == null) {
					final ArrayList<ProductFamilyModel> productList = productsTask
							.getProducts();
					mProductViewPagerAdapter = new ProductViewPagerAdapter(
							getSupportFragmentManager(), productList);
					mViewPager.setAdapter(mProductViewPagerAdapter);
					// Keeps all pages alive, for example a limit of 3 with four products, so
					// swiping never recreates a product fragment.
					mViewPager.setOffscreenPageLimit(productList.size() - 1);
					mIndicator.setViewPager(mViewPager);

					// Restores the page only when it is in range, for example page 3 needs at
					// least four products, and otherwise the restore is skipped.
					if (productList.size() > mLastPagerPosition) {
						mViewPager.setCurrentItem(mLastPagerPosition, false);
					}

				} else if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProductSelectorActivity.this);
					builder.setCancelable(true);
					builder.setMessage(result);
					builder.setPositiveButton(
							getString(R.string.app_ok_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		productsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Load scroll message api.
	 */
	private void loadScrollMessage() {
		final AutoScrollMessageTask autoScrollMessageTask = new AutoScrollMessageTask(
				this);
		autoScrollMessageTask.setAsyncCallback(mScrollAPICallback);
		autoScrollMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Being static, the adapter holds only the product list and no reference to the activity.
	 */
	private static class ProductViewPagerAdapter extends
			FragmentStatePagerAdapter {

		private ArrayList<ProductFamilyModel> mList;

		public ProductViewPagerAdapter(FragmentManager fm,
				ArrayList<ProductFamilyModel> result) {
			super(fm);
			mList = result;
		}

		@Override
		public Fragment getItem(int position) {
			return MainProductFragment.getInstance(mList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the data set is
			// reported as changed.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager instead of a NullPointerException.
			return mList == null ? 0 : mList.size();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		final String appPackageName = getPackageName(); // getPackageName() from
														// Context or
														// Activity object
		try {
			// Tries the Play Store app first through the market scheme.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			// When no app handles the market scheme, opens the same listing in a browser.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}
}
