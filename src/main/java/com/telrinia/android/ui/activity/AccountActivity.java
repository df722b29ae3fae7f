/*
 * Hosts the login and sign-up pages in a non-swipeable pager and reacts to EventBus events posted
 * while it is registered. The starting page index and the login type ordinal come in as int intent
 * extras. A page change event switches page and title, saving a login title when moving to sign-up
 * so it can be restored. Sign-up completion posts a return to login, and login completion returns
 * RESULT_OK with the login type ordinal. Progress events toggle the bar and block back navigation,
 * and registration in onCreate is paired with unregistering in onDestroy.
 */
package com.telrinia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.telrinia.android.R;
import com.telrinia.android.adapter.AccountPagerAdapter;
import com.telrinia.android.event.AccountPageChangeEvent;
import com.telrinia.android.event.LoginProcessComplete;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.event.SignUpProcessComplete;
import com.telrinia.android.ui.view.NonSwipeablePager;

import de.greenrobot.event.EventBus;

public class AccountActivity extends BaseActivity {

    /**
     * Carries a LOGIN_TYPE ordinal, both in the launching intent and in the result intent.
     */
    public static final String LOGIN_TYPE_KEY = "login_type_key";

    /**
     * Pager index; onEvent uses 0 for LOGIN and 1 for SIGN_UP.
     */
    public static final String ACCOUNT_PAGE_KEY = "account_page_number";

    public static final String PAGE_TITLE = "page_title";


    /**
     * Passed around by ordinal, so reordering constants changes what callers receive.
     */
    public enum LOGIN_TYPE {

        LOGIN_DEFAULT,
        LOGIN_SETTINGS,
        LOGIN_TECH_SUPPORT,
        LOGIN_SPARES,
        LOGIN_CART
    }

    public enum ACCOUNT_PAGE {

        LOGIN,
        SIGN_UP
    }

    private LOGIN_TYPE mCurrentType = LOGIN_TYPE.LOGIN_DEFAULT;

    private NonSwipeablePager mViewPager;

    /**
     * Null until the first SIGN_UP event; back handling also treats non-null as meaning sign-up
     * was reached from login.
     */
    private String mLastLoginTitle;

    /**
     * True while a progress event is showing, during which back and home are ignored.
     */
    private boolean mDisableBack;


    protected int getLayoutId() {

        return R.layout.activity_account;
    }


    protected String getActionBarTitle() {

        // Reads the intent extra, not the current bar title, so the title saved on SIGN_UP is
        // always this value and may be null.
        return getIntent().getStringExtra(PAGE_TITLE);
    }


    protected boolean hasDrawer() {

        return false;
    }


    @Override protected int getActionBarProgressBar() {

        return R.id.activity_account_progress;
    }


    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before the pager is built so events from its pages are received.
        EventBus.getDefault().register(this);

        int pageNo = getIntent().getIntExtra(ACCOUNT_PAGE_KEY, 0);
        // A missing extra gives 0, so LOGIN_DEFAULT; 4 gives LOGIN_CART; a value outside 0 to 4
        // makes the array index throw.
        mCurrentType = LOGIN_TYPE.values()[getIntent().getIntExtra(LOGIN_TYPE_KEY, 0)];

        mViewPager = (NonSwipeablePager) findViewById(R.id.activity_account_pager);
        mViewPager.setAdapter(new AccountPagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(pageNo);
    }


    public void onEvent(AccountPageChangeEvent event) {

        ACCOUNT_PAGE page = event.getPage();
        switch (page) {
            case LOGIN:
                // When the intent had no PAGE_TITLE, the title stays as sign-up after returning to
                // login.
                if (mLastLoginTitle != null) {
                    setActionBarTitle(mLastLoginTitle);
                }
                mViewPager.setCurrentItem(0);
                break;

            case SIGN_UP:
                // Saved before the title is replaced so a later LOGIN event can put it back.
                mLastLoginTitle = getActionBarTitle();
                setActionBarTitle(getString(R.string.action_bar_title_sign_up));
                mViewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }


    /**
     * Dispatched through the bus to onEvent(AccountPageChangeEvent), which moves the pager to page
     * 0.
     */
    public void onEvent(SignUpProcessComplete event) {

        // Simple go back to login screen
        EventBus.getDefault().post(new AccountPageChangeEvent(ACCOUNT_PAGE.LOGIN));
    }


    public void onEvent(LoginProcessComplete event) {

        Intent intent = new Intent();
        // Lets the caller tell which flow started the login from the result.
        intent.putExtra(LOGIN_TYPE_KEY, mCurrentType.ordinal());
        setResult(RESULT_OK, intent);
        finish();
    }


    public void onEvent(ProgressBarEvent event) {

        if (event.show) {
            mDisableBack = true;
            startProgressBar();
        } else {
            mDisableBack = false;
            stopProgressBar();
        }
    }


    @Override protected void onDestroy() {

        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    /**
     * Leaving sign-up goes back to login only when a login title was saved; otherwise the activity
     * closes.
     */
    public void onBackPressed() {

        if (!mDisableBack) {
            // If last login title is not null, we should navigate to login page instead of exit this activity
            if (mLastLoginTitle != null && mViewPager.getCurrentItem() == 1) {
                EventBus.getDefault().post(new AccountPageChangeEvent(ACCOUNT_PAGE.LOGIN));
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Handles the home button itself, returning true, so BaseActivity's handler is never reached
     * from here.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Simulate the onBackPressed() action
                if (!mDisableBack) {
                    // If last login title is not null, we should navigate to login page instead of exit this activity
                    if (mLastLoginTitle != null && mViewPager.getCurrentItem() == 1) {
                        EventBus.getDefault().post(new AccountPageChangeEvent(ACCOUNT_PAGE.LOGIN));
                    } else {
                        super.onBackPressed();
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }
}
