/*
 * Common base for the app's screens: subclasses supply the layout, title, drawer flag and progress
 * bar id through abstract methods that onCreate calls. Those methods therefore run before any of
 * the subclass's own onCreate code. The base also opens and closes a Flurry session in onStart and
 * onStop, cancels toasts on pause and reapplies the stored language on resume. It also provides
 * progress bar helpers and a title setter that renders in Roboto Condensed.
 */
package com.telrinia.android.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.CustomTypefaceSpan;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.Utils;
import com.github.johnpersano.supertoasts.SuperActivityToast;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

abstract public class BaseActivity extends ActionBarActivity {

    /**
     * Null when the subclass gives an id of zero or less; every helper checks for that.
     */
    private SmoothProgressBar mProgressBar;
    /**
     * Records whether the latest call was a start, so a delayed hide can tell it was overtaken.
     */
    private boolean mProgressBarStarted;


    protected abstract int getLayoutId();

    protected abstract String getActionBarTitle();

    protected abstract boolean hasDrawer();

    protected abstract int getActionBarProgressBar();


    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // An id of zero or less means the screen has no progress bar; a found bar starts hidden.
        if (getActionBarProgressBar() > 0) {
            mProgressBar = (SmoothProgressBar) findViewById(getActionBarProgressBar());
            hideProgressBar();
        }

        // Remove logo
        getSupportActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
        if (hasDrawer()) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The title is applied last, after the action bar has been configured.
        setActionBarTitle(getActionBarTitle());
    }


    @Override protected void onStart() {

        super.onStart();

        // Log data to flurry analytics
        FlurryAgent.onStartSession(this, Constant.FLURRY_KEY);
    }


    @Override protected void onStop() {

        super.onStop();

        // Log data to flurry analytics
        FlurryAgent.onEndSession(this);
    }


    @Override protected void onPause() {

        super.onPause();

        // Cancel any toasts still showing
        SuperActivityToast.cancelAllSuperActivityToasts();
    }


    @Override protected void onResume() {

        super.onResume();

        // Update language every where
        switch (DefaultPreferenceManager.get(this).getLanguage()) {
            case EN:
                Utils.updateLanguage(this, "en");
                break;
            case FR:
                Utils.updateLanguage(this, "fr");
                break;
            default:
                break;
        }
    }


    void startProgressBar() {

        mProgressBarStarted = true;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.progressiveStart();
        }
    }


    void stopProgressBar() {

        // Hide the bar once the stop animation has had time to run, unless it was started again
        mProgressBarStarted = false;
        if (mProgressBar != null) {
            mProgressBar.progressiveStop();
            // The 350 ms delay gives the stop animation time; if start runs again within it, for
            // example stop then start 100 ms later, the flag is true and the bar stays visible.
            mProgressBar.postDelayed(new Runnable() {

                @Override public void run() {

                    if (mProgressBar != null && !mProgressBarStarted) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }, 350);
        }
    }


    void hideProgressBar() {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Home triggers back and the call still falls through to the framework handler;
     * AccountActivity overrides this to apply its own rules.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    void setActionBarTitle(String title) {

        // A null title, such as a missing intent extra, shows as blank instead of failing to build
        // the span.
        if (null == title) {
            title = "";
        }

        SpannableString titleSpan = new SpannableString(title);
        // The span covers the whole title, from 0 to its length, so every character uses the
        // custom font.
        titleSpan.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT.toString(), FontHelper.get(this, FontHelper.Font
                .ROBOTO_CONDENSED.getPath())), 0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(titleSpan);
    }


    /**
     * Takes a drawable resource id and replaces the transparent icon set in onCreate.
     */
    void setActionBarTitleIcon(int id) {

        getSupportActionBar().setIcon(id);
    }
}
