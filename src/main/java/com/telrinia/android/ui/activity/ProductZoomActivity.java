/*
 * Shows one product image full screen, with the image URL, title and background color taken from
 * the extras of the launching Intent. The image is loaded through Universal Image Loader, whose
 * listener turns the progress bar on when loading starts and off whether it completes, fails or is
 * cancelled.
 */
package com.telrinia.android.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telrinia.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Product Zoom Activity.
 */
public class ProductZoomActivity extends BaseActivity {

	/**
	 * Callers put these keys on the Intent that starts this activity.
	 */
	public static final String IMAGE_URL_KEY = "image_url_key";
	public static final String IMAGE_TITLE_KEY = "image_title_key";
	public static final String IMAGE_BG_COLOR_KEY = "image_background_color_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageView zoomImageView = (ImageView) findViewById(R.id.fragment_product_zoom_image_view);

		final String imageUrl = getIntent().getStringExtra(IMAGE_URL_KEY);
		// Without the extra the background is 0, which as an ARGB color is fully transparent.
		final int imageBackgroundColor = getIntent().getIntExtra(IMAGE_BG_COLOR_KEY, 0);
		ImageLoader.getInstance().displayImage(imageUrl, zoomImageView,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						startProgressBar();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Failure, completion and cancellation each stop the progress bar, so it
						// never keeps spinning after a load ends.
						stopProgressBar();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						stopProgressBar();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						stopProgressBar();
					}
				});
		zoomImageView.setBackgroundColor(imageBackgroundColor);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_product_zoom_layout;
	}

	@Override
	protected String getActionBarTitle() {
		// Returns null when the caller did not supply a title extra.
		return getIntent().getStringExtra(IMAGE_TITLE_KEY);
	}

	@Override
	protected boolean hasDrawer() {
		return false;
	}

	@Override
	protected int getActionBarProgressBar() {
		// Names the progress view in this layout that the loading callbacks above start and stop.
		return R.id.fragment_product_zoom_progress_bar;
	}

}
