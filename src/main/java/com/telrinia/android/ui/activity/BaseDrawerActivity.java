/*
 * Main screen that swaps content fragments into one holder from a six-entry navigation drawer, and
 * keeps the action bar title, icon and checked list row in step with the current choice.
 * onMenuDrawerItemClick is the shared entry point: list clicks, first launch, state restore,
 * account results and EventBus events all call it with a position that must match the DRAWER_ITEM
 * ordinal order. Technical support and spares need a login, otherwise the account activity is
 * started and its result comes back through onActivityResult. The cart needs at least one stored
 * item. A one-time showcase tutorial points at the home button and opens the drawer when it is
 * hidden.
 */
package com.telrinia.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.telrinia.android.R;
import com.telrinia.android.adapter.NavigationDrawerListViewAdapter;
import com.telrinia.android.event.ChangeScreenToDefaultEvent;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.ui.fragment.CartFragment;
import com.telrinia.android.ui.fragment.ProductInfoFragment;
import com.telrinia.android.ui.fragment.ProductTourFragment;
import com.telrinia.android.ui.fragment.SettingPreferenceFragment;
import com.telrinia.android.ui.fragment.SpareFragment;
import com.telrinia.android.ui.fragment.TechnicalSupportFragment;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.CustomTypefaceSpan;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.FragmentTag;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BaseDrawerActivity extends BaseActivity {

    /**
     * Declaration order matters: each ordinal equals the drawer list position handled in
     * onMenuDrawerItemClick, and it is the value saved to and restored from the instance state
     * bundle.
     */
    public enum DRAWER_ITEM {
        PRODUCT_INFO, PRODUCT_TOUR,
        TECHNICAL_SUPPORT, SPARES, CART, SETTINGS
    }

    /**
     * Bundle key under which the ordinal of mSelectedItem survives recreation.
     */
    private static final String SELECTED_ITEM = "selected_item_key";

    /**
     * Assigned only when the tutorial is built in onCreate, otherwise null, which the drawer-open
     * callback checks before hiding it.
     */
    private ShowcaseView mShowcaseView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerMenuList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Screen currently shown; it changes only when a fragment is actually swapped in, so a login
     * redirect or an empty cart leaves it on the previous screen.
     */
    private DRAWER_ITEM mSelectedItem = DRAWER_ITEM.PRODUCT_INFO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //register EventBus
        EventBus.getDefault().register(this);

        mDrawerMenuList = (ListView) findViewById(R.id.activity_menu_left_drawer);
        // The clicked row position is passed unchanged, so the adapter's row order must follow
        // DRAWER_ITEM.
        mDrawerMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onMenuDrawerItemClick(position);
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both mDrawerLayout and mDrawerMenuList must be assigned before this, since it installs
        // the adapter on the list and the toggle on the layout.
        setupNavigationDrawer();

        // Fresh start: show the tutorial or schedule the drawer to open, then load product info.
        // The onMenuDrawerItemClick(0) call below closes the drawer right away, and the delayed
        // open runs 400 ms later, so the menu ends up open over the product info screen.
        if (savedInstanceState == null) {

            if (!DefaultPreferenceManager.get(this).isTutorialShown()) {
                SpannableString titleSpan = new SpannableString(getString(R.string.fragment_menu_tutorial_title));
                titleSpan.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT.toString(), FontHelper.get(this, FontHelper.Font.ROBOTO_CONDENSED.getPath())), 0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString descriptionSpan = new SpannableString(getString(R.string.fragment_menu_tutorial_message));
                descriptionSpan.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT.toString(), FontHelper.get(this, FontHelper.Font.ROBOTO_CONDENSED.getPath())), 0, descriptionSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Under appcompat's action bar the home button is the toolbar's "navigate up" button.
                ArrayList<View> homeButton = new ArrayList<View>();
                // Collects every view under the action bar whose content description matches the
                // up-button text; the first match becomes the showcase target.
                findViewById(R.id.action_bar).findViewsWithText(homeButton, getString(R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // hideOnTouchOutside lets a tap outside dismiss the showcase too, and
                // useDecorViewAsParent places it over the whole window, action bar included.
                mShowcaseView = new ShowcaseView.Builder(this)
                        .setTarget(new ViewTarget(homeButton.get(0)))
                        .setContentTitle(titleSpan)
                        .setContentText(descriptionSpan)
                        .hideOnTouchOutside()
                        .useDecorViewAsParent()
                        .build();
                mShowcaseView.setButtonText(getString(R.string.app_ok_text));

                mShowcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        // However the showcase is hidden, the drawer opens and the flag is
                        // persisted, so later launches take the else branch instead.
                        mDrawerLayout.openDrawer(mDrawerMenuList);
                        DefaultPreferenceManager.get(BaseDrawerActivity.this).setTutorialShown();
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                    }
                });

                //open drawer after tutorial finished
                mShowcaseView.overrideButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button only hides the showcase; the hide listener above does the
                        // follow-up work.
                        mShowcaseView.hide();
                    }
                });

            } else {
                // open menu automatically when it runs to first
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.openDrawer(mDrawerMenuList);
                    }
                }, 400);
            }

            //automatically prepare the product information view
            onMenuDrawerItemClick(0);
        } else {
            // getInt yields 0 when the key is absent, which maps to PRODUCT_INFO. Replaying the
            // click replaces the fragment again and repeats any login or cart check.
            int selectedItem = savedInstanceState.getInt(SELECTED_ITEM);
            onMenuDrawerItemClick(selectedItem);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as an ordinal so that onCreate can feed it straight back to onMenuDrawerItemClick
        // as a position.
        outState.putInt(SELECTED_ITEM, mSelectedItem.ordinal());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back with the drawer open leaves the activity; back with it closed opens the menu, so
        // leaving from a content screen takes two presses.
        if (mDrawerLayout.isDrawerOpen(mDrawerMenuList)) {
            finish();
        } else {
            mDrawerLayout.openDrawer(mDrawerMenuList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_drawer;
    }

    /**
     * responsible for setting up the navigation drawer view
     */
    private void setupNavigationDrawer() {
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        NavigationDrawerListViewAdapter navDrawerListAdapter = new NavigationDrawerListViewAdapter(this);
        mDrawerMenuList.setAdapter(navDrawerListAdapter);

        mDrawerLayout.setFocusableInTouchMode(false);
        // The subclassed toggle also drives the action bar title and logo on every open and close.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                // On close, a transparent logo replaces the app logo and the selected item's title
                // and icon come back.
                supportInvalidateOptionsMenu();
                getSupportActionBar().setDisplayUseLogoEnabled(false);
                getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                setTitleForSelectedItem();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // On open, the title is cleared and the app logo is shown in its place.
                supportInvalidateOptionsMenu();
                setActionBarTitle(null);
                getSupportActionBar().setDisplayUseLogoEnabled(true);
                getSupportActionBar().setLogo(R.drawable.action_bar_logo);

                // hide tutorial when user opens drawer
                if (!DefaultPreferenceManager.get(BaseDrawerActivity.this).isTutorialShown()) {
                    if (mShowcaseView != null) {
                        mShowcaseView.hide();
                    }
                    DefaultPreferenceManager.get(BaseDrawerActivity.this).setTutorialShown();
                }
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Without this listener the toggle would get no open or close callbacks and the title and
        // logo switching above would not run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * handles the on click action on each item.
     *
     * @param position the position of element
     */
    public void onMenuDrawerItemClick(int position) {
        // Positions 0 to 5 match DRAWER_ITEM ordinals; any other value swaps nothing but still
        // reapplies the title, the checked row and the drawer close below.
        switch (position) {
            case 0:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_menu_fragment_holder, ProductInfoFragment.getInstance(), FragmentTag.PRODUCT_INFO)
                        .commit();
                mSelectedItem = DRAWER_ITEM.PRODUCT_INFO;
                break;
            case 1:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_menu_fragment_holder, ProductTourFragment.getInstance(), FragmentTag.PRODUCT_TOUR)
                        .commit();
                mSelectedItem = DRAWER_ITEM.PRODUCT_TOUR;
                break;
            case 2:
                // Logged out: no fragment is swapped and mSelectedItem keeps its old value. After
                // 220 ms the account activity starts with LOGIN_TECH_SUPPORT, which
                // onActivityResult maps back to position 2.
                if (DefaultPreferenceManager.get(this).isLogin()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.activity_menu_fragment_holder, TechnicalSupportFragment.getInstance(), FragmentTag.TECH_SUPPORT)
                            .commit();
                    mSelectedItem = DRAWER_ITEM.TECHNICAL_SUPPORT;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.startAccountActivity(BaseDrawerActivity.this,
                                    getString(R.string.action_bar_title_login_tech_support),
                                    AccountActivity.ACCOUNT_PAGE.LOGIN, AccountActivity.LOGIN_TYPE.LOGIN_TECH_SUPPORT);
                        }
                    }, 220);

                }
                break;
            case 3:
                // Same login gate as technical support, with LOGIN_SPARES mapped back to position
                // 3 on a successful result.
                if (DefaultPreferenceManager.get(this).isLogin()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.activity_menu_fragment_holder, SpareFragment.getInstance(), FragmentTag.SPARES)
                            .commit();
                    mSelectedItem = DRAWER_ITEM.SPARES;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.startAccountActivity(BaseDrawerActivity.this,
                                    getString(R.string.action_bar_title_login_spares),
                                    AccountActivity.ACCOUNT_PAGE.LOGIN, AccountActivity.LOGIN_TYPE.LOGIN_SPARES);
                        }
                    }, 220);

                }
                break;
            case 4:
                // Loads every stored cart row through ActiveAndroid only to test for emptiness;
                // with none, an OK dialog is shown and the current screen stays.
                List<CartModel> cartList = new Select().from(CartModel.class).execute();
                if (cartList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.fragment_cart_no_item_to_enquire_message));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.app_ok_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.activity_menu_fragment_holder, CartFragment.getInstance(), FragmentTag.CART)
                            .commit();
                    mSelectedItem = DRAWER_ITEM.CART;
                }
                break;
            case 5:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_menu_fragment_holder, SettingPreferenceFragment.getInstance(), FragmentTag.SETTINGS)
                        .commit();
                mSelectedItem = DRAWER_ITEM.SETTINGS;
                break;
            default:
                break;
        }
        // Runs for every position, including those that swapped nothing, so the title and checked
        // row fall back to mSelectedItem. For example, tapping spares while logged out on the
        // product tour re-checks row 1.
        setTitleForSelectedItem();
        mDrawerMenuList.setItemChecked(mSelectedItem.ordinal(), true);

        // The drawer closes even on a login redirect or empty-cart dialog.
        mDrawerLayout.closeDrawer(mDrawerMenuList);
    }


    /**
     * -----------------------------------------------------
     * EventBus Listener
     * ------------------------------------------------------
     **/

    public void onEvent(ProgressBarEvent event) {
        // Lets fragments drive this activity's progress bar by posting events instead of holding a
        // reference to it.
        if (event.show) {
            startProgressBar();
        } else {
            stopProgressBar();
        }
    }

    public void onEvent(ChangeScreenToDefaultEvent event) {
        // Any poster of this event sends the user back to the product info screen.
        onMenuDrawerItemClick(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister EventBus
        EventBus.getDefault().unregister(this);

    }

    /**
     * handles receiving data from other activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only account results with data are handled. A missing login_type_key falls
        // back to LOGIN_DEFAULT, which reaches the default branch and changes nothing.
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == ActivityUtils.ACCOUNT_ACTIVITY_REQUEST_CODE) {
                // The extra holds an ordinal, turned back into the enum by indexing values().
                AccountActivity.LOGIN_TYPE loginType =
                        AccountActivity.LOGIN_TYPE.values()[
                                data.getIntExtra(AccountActivity.LOGIN_TYPE_KEY, AccountActivity.LOGIN_TYPE.LOGIN_DEFAULT.ordinal())];
                // Each login type reopens the screen that asked for the login, for example
                // LOGIN_SPARES gives position 3 and shows the spares fragment now that the user is
                // logged in.
                switch (loginType) {
                    case LOGIN_TECH_SUPPORT:
                        onMenuDrawerItemClick(DRAWER_ITEM.TECHNICAL_SUPPORT.ordinal());
                        break;
                    case LOGIN_SPARES:
                        onMenuDrawerItemClick(DRAWER_ITEM.SPARES.ordinal());
                        break;
                    case LOGIN_CART:
                        onMenuDrawerItemClick(DRAWER_ITEM.CART.ordinal());
                        break;
                    case LOGIN_SETTINGS:
                        onMenuDrawerItemClick(DRAWER_ITEM.SETTINGS.ordinal());
                        break;
                    default:
                        break;
                }
            }
        } else if (mSelectedItem == DRAWER_ITEM.TECHNICAL_SUPPORT || mSelectedItem == DRAWER_ITEM.SPARES) {
            onMenuDrawerItemClick(0);
        }

    }

    /**
     * Maps the selected item to its title and pressed-state icon; called after every item click
     * and whenever the drawer closes.
     */
    private void setTitleForSelectedItem() {
        switch (mSelectedItem) {
            case PRODUCT_INFO:
                setActionBarTitle(getString(R.string.action_bar_title_product_info));
                setActionBarTitleIcon(R.drawable.nav_drawer_prod_info_pressed);
                break;
            case PRODUCT_TOUR:
                setActionBarTitle(getString(R.string.action_bar_title_product_tour));
                setActionBarTitleIcon(R.drawable.nav_drawer_prod_tour_pressed);
                break;
            case TECHNICAL_SUPPORT:
                setActionBarTitle(getString(R.string.action_bar_title_tech_support));
                setActionBarTitleIcon(R.drawable.nav_drawer_tech_supp_pressed);
                break;
            case SPARES:
                setActionBarTitle(getString(R.string.action_bar_title_spares));
                setActionBarTitleIcon(R.drawable.nav_drawer_spares_pressed);
                break;
            case CART:
                setActionBarTitle(getString(R.string.action_bar_title_cart));
                setActionBarTitleIcon(R.drawable.nav_drawer_cart_pressed);
                break;
            case SETTINGS:
                setActionBarTitle(getString(R.string.action_bar_title_settings));
                setActionBarTitleIcon(R.drawable.nav_drawer_settings_pressed);
                break;
            default:
                break;

        }
    }

    @Override
    protected String getActionBarTitle() {
        // Initial title only; setTitleForSelectedItem replaces it once an item is selected.
        return getString(R.string.action_bar_title_product_info);
    }

    @Override
    protected boolean hasDrawer() {
        // Reported to the base class, which this drawer screen answers with true.
        return true;
    }

    @Override
    protected int getActionBarProgressBar() {
        // View id of the product info progress bar, which this activity reports to the base class
        // as its action bar progress bar.
        return R.id.fragment_product_info_child_progress_bar;
    }


}
