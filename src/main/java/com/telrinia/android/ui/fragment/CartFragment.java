/*
 * Shows the cart as two tabs, products and spares, read from the local CartModel table, with
 * buttons to clear the cart and to send an enquiry. Clearing asks for confirmation in a
 * SimpleDialogFragment that reports back here with CLEAR_CART_DIALOG. A confirmed clear deletes
 * every row, tells the product list to empty itself, and then closes a CartActivity host or asks
 * any other host to change screen. Sending an enquiry needs a login; otherwise a dialog with
 * LOGIN_DIALOG leads to the login screen. A logged-in user fetches the recipient lists, has the
 * cart saved, then gets an email built from the re-read cart. The mParams map is shared between
 * the cart-view and send-enquiry analytics events.
 */
package com.telrinia.android.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.adapter.CartPagerAdapter;
import com.telrinia.android.event.CartItemSaveEvent;
import com.telrinia.android.event.ChangeScreenToDefaultEvent;
import com.telrinia.android.event.ClearCartFragmentEvent;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.task.GetEmailSendEnquiryTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.activity.CartActivity;
import com.telrinia.android.ui.view.PagerSlidingTabStrip;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cart Fragment
 */
public class CartFragment extends Fragment implements ISimpleDialogListener {

    /**
     * These request codes are given to the dialogs as target request codes, and
     * onPositiveButtonClicked uses them to tell the two dialogs apart.
     */
    private static final int CLEAR_CART_DIALOG = 10;
    private static final int LOGIN_DIALOG = 11;
    /**
     * Created in onCreateView and added to when sending an enquiry, so the enquiry event also
     * carries the CART_COUNT entry from when the view was built.
     */
    private HashMap<String, String> mParams;

    /**
     * Returns CartFragment Instance
     *
     * @return CartFragment
     */
    public static CartFragment getInstance() {
        // Plain factory with no arguments; the fragment keeps no state from it.
        return new CartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.fragment_new_cart_pager);
        Button clearCartButton = (Button) rootView.findViewById(R.id.fragment_new_cart_clear_cart_button);
        Button sendEnquiryButton = (Button) rootView.findViewById(R.id.fragment_new_cart_send_enquiry_button);

        String[] tabTitles = {getString(R.string.fragment_cart_product_tab_title),
                getString(R.string.fragment_cart_spare_tab_title)};
        tabs.setTabTitles(tabTitles);
        // getDimension returns pixels as a float, and the cast drops the fraction, so 14.7 becomes
        // 14.
        tabs.setTabTextSize((int) getResources().getDimension(R.dimen.util_pager_sliding_strip_tab_text_size));
        viewPager.setPageMargin(10);
        CartPagerAdapter adapter = new CartPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // These lists are used only for counting and for picking the first tab; the enquiry
        // re-queries the table later.
        final ArrayList<CartModel> cartItemProductList = new Select().from(CartModel.class).
                where("type = ?", CartModel.TYPE_PRODUCT).execute();
        final ArrayList<CartModel> cartItemSpareList = new Select().from(CartModel.class).
                where("type = ?", CartModel.TYPE_SPARE).execute();

        mParams = new HashMap<String, String>();
        // For example, 3 products and 2 spares log a CART_COUNT of "5".
        mParams.put(Constant.CART_COUNT, String.valueOf(cartItemProductList.size() + cartItemSpareList.size()));
        FlurryAgent.logEvent(Constant.CART_VIEWED_MAIN_KEY, mParams);

        // Opens on the spare tab (index 1) only when there are no products but at least one spare.
        // For example, 0 products and 2 spares opens on spares, while an empty cart stays on the
        // product tab.
        if (cartItemProductList.isEmpty() && !cartItemSpareList.isEmpty()) {
            viewPager.setCurrentItem(1);
        }
        //Sets font of the clear button
        FontHelper.setFont(clearCartButton, FontHelper.Font.ROBOTO_CONDENSED);
        clearCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Targeting this fragment with a request code sends the button callbacks to this
                // fragment's ISimpleDialogListener methods.
                SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                        .setTitle(R.string.fragment_cart_ask_on_delete_complete_cart_title)
                        .setMessage(R.string.fragment_cart_ask_on_delete_complete_cart_message)
                        .setTargetFragment(CartFragment.this, CLEAR_CART_DIALOG)
                        .setNegativeButtonText(R.string.dialog_cancel_option)
                        .setPositiveButtonText(R.string.app_ok_text)
                        .show();
            }
        });

        //Sets font of the send enquiry button
        FontHelper.setFont(sendEnquiryButton, FontHelper.Font.ROBOTO_CONDENSED);
        sendEnquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a logged-in user can send an enquiry; anyone else gets the login prompt in
                // the else branch.
                if (DefaultPreferenceManager.get(getActivity()).isLogin()) {
                    final GetEmailSendEnquiryTask emailEnquiry = new GetEmailSendEnquiryTask(getActivity());
                    emailEnquiry.setAsyncCallback(new IAsyncTaskCallback<String>() {
                        @Override
                        public void onPreExec() {
                            // The progress bar is shown through the event bus, so whoever
                            // subscribes to ProgressBarEvent draws it.
                            EventBus.getDefault().post(new ProgressBarEvent(true));
                        }

                        @Override
                        public void onPostExec(String errorMessage) {
                            // The progress bar is hidden before the detach check, so it is cleared
                            // even when the result is then dropped.
                            EventBus.getDefault().post(new ProgressBarEvent(false));
                            // The result is dropped once the fragment has detached.
                            if (getActivity() == null) return;
                            // A null errorMessage means the task succeeded; any other value is
                            // shown to the user as is.
                            if (errorMessage == null) {
                                ArrayList<String> emailId = emailEnquiry.getEmailSendEnquiry();
                                ArrayList<String> ccList = emailEnquiry.getCCListSendEnquiry();
                                if (emailId != null) {
                                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    // The rfc822 type narrows the chooser to apps that handle
                                    // email.
                                    emailIntent.setType("message/rfc822");
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fragment_cart_mail_compose_subject));
                                    // Posted before the queries below. With EventBus's default
                                    // posting-thread delivery, CartProductFragment saves its
                                    // edited items right away, so the product quantities read next
                                    // include the user's changes.
                                    EventBus.getDefault().post(new CartItemSaveEvent());

                                    StringBuilder builderProduct = new StringBuilder();
                                    builderProduct.append("Dear Admin,\n\nBelow is my requirement of the Telrinia Products, please arrange to quote for same.\n\n");

                                    // The table is read again here rather than reusing the lists
                                    // from onCreateView, so items deleted or edited since then are
                                    // reflected.
                                    final ArrayList<CartModel> cartProductList = new Select().from(CartModel.class).
                                            where("type = ?", CartModel.TYPE_PRODUCT).execute();
                                    // Each item adds its name, model number and quantity, one per
                                    // line, followed by a blank line that separates items.
                                    for (CartModel product : cartProductList) {
                                        builderProduct.append("Product Name: ").append(product.itemName);
                                        builderProduct.append("\n");
                                        builderProduct.append("Model No: ").append(product.serialNo);
                                        builderProduct.append("\n");
                                        builderProduct.append("Quantity: ").append(product.quantity);
                                        builderProduct.append("\n\n");
                                    }

                                    //Display of Spare items
                                    StringBuilder builderSpare = new StringBuilder();
                                    final ArrayList<CartModel> cartSpareList = new Select().from(CartModel.class).
                                            where("type = ?", CartModel.TYPE_SPARE).execute();
                                    for (CartModel product : cartSpareList) {
                                        builderSpare.append("Spare Name:").append(product.itemName);
                                        builderSpare.append("\n");
                                        builderSpare.append("Serial No: ").append(product.serialNo);
                                        builderSpare.append("\n");
                                        builderSpare.append("Quantity: ").append(product.quantity);
                                        builderSpare.append("\n\n");
                                    }
                                    //regards
                                    builderSpare.append("\nRegards,\n" + DefaultPreferenceManager.get(getActivity()).getUserName());
                                    //email
                                    final String[] toArray = emailId.toArray(new String[emailId.size()]);
                                    final String[] ccArray = ccList.toArray(new String[ccList.size()]);
                                    if (toArray.length > 0) {
                                        emailIntent.putExtra(Intent.EXTRA_EMAIL, toArray);
                                    }
                                    // Likewise, CC is only set when the CC list has at least one
                                    // address.
                                    if (ccArray.length > 0) {
                                        emailIntent.putExtra(Intent.EXTRA_CC, ccArray);
                                    }
                                    // Product text followed by spare text, trimmed so the body has
                                    // no stray leading or trailing blank lines.
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, (builderProduct.toString() + builderSpare.toString()).trim());
                                    // Flurry Send Enquiry
                                    mParams.put(Constant.ITEMS_ENQUIRED_BY_MAP_KEY, DefaultPreferenceManager.get(getActivity()).getEmail());
                                    mParams.put(Constant.NO_OF_PRODUCTS_MAP_KEY, String.valueOf(cartProductList.size()));
                                    mParams.put(Constant.NO_OF_SPARES_MAP_KEY, String.valueOf(cartSpareList.size()));
                                    mParams.put(Constant.PRODUCT_LIST_MAP_KEY, builderProduct.toString().trim());
                                    mParams.put(Constant.SPARE_LIST_MAP_KEY, builderSpare.toString().trim());
                                    // The event is logged before the chooser opens, so it is
                                    // recorded even if no email app is found.
                                    FlurryAgent.logEvent(Constant.SEND_ENQUIRY_MAIN_KEY, mParams);
                                    try {
                                        // the user can choose the email client
                                        startActivity(Intent.createChooser(emailIntent, "Send using"));
                                    } catch (ActivityNotFoundException e) {
                                        // cannot send email for some reason
                                        final SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
                                        superActivityToast.setText(getString(R.string.fragment_cart_no_email_clients_message));
                                        superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                                        superActivityToast.setTextColor(Color.WHITE);
                                        superActivityToast.setBackground(SuperToast.Background.RED);
                                        superActivityToast.show();
                                    }
                                } else {
                                    // Reached when the task succeeded but returned no recipient
                                    // list.
                                    final SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
                                    superActivityToast.setText("No emails available for specified region");
                                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                                    superActivityToast.setTextColor(Color.WHITE);
                                    superActivityToast.setBackground(SuperToast.Background.RED);
                                    superActivityToast.show();
                                }
                            } else {
                                final SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
                                superActivityToast.setText(errorMessage);
                                superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                                superActivityToast.setTextColor(Color.WHITE);
                                superActivityToast.setBackground(SuperToast.Background.RED);
                                superActivityToast.show();
                            }
                        }
                    });
                    emailEnquiry.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // The confirm button of this dialog is handled in onPositiveButtonClicked
                    // under LOGIN_DIALOG.
                    SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                            .setTitle(R.string.fragment_cart_alert_to_login_title)
                            .setMessage(R.string.fragment_cart_alert_to_login_message)
                            .setTargetFragment(CartFragment.this, LOGIN_DIALOG)
                            .setNegativeButtonText(R.string.dialog_cancel_option)
                            .setPositiveButtonText(R.string.app_ok_text)
                            .show();
                }
            }
        });
        tabs.setViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each Flurry session started here is ended in onStop, pairing the calls over the visible
        // lifetime.
        FlurryAgent.onStartSession(getActivity(), Constant.FLURRY_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button acts like Back; the call still falls through to super,
                // whose return value is used.
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Called to attach the activity context to the Fragment.
     *
     * @param activity Activity context needs to be attached to the fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this, the fragment would not receive onOptionsItemSelected for the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == CLEAR_CART_DIALOG) {
            // This deletes every cart row, products and spares alike.
            new Delete().from(CartModel.class).execute();
            // CartProductFragment handles this event by emptying its adapter, so the list matches
            // the now-empty table.
            EventBus.getDefault().post(new ClearCartFragmentEvent());
            // Inside CartActivity the empty cart just closes that screen; in any other host,
            // ChangeScreenToDefaultEvent asks the host to switch away.
            if (getActivity() instanceof CartActivity) {
                getActivity().finish();
            } else {
                EventBus.getDefault().post(new ChangeScreenToDefaultEvent());
            }
        }else if(requestCode == LOGIN_DIALOG){
            /** Starting the account activity intent to login **/
            ActivityUtils.startAccountActivity(getActivity(), getString(R.string.action_bar_title_login),
                    AccountActivity.ACCOUNT_PAGE.LOGIN, AccountActivity.LOGIN_TYPE.LOGIN_CART);
        }

    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }
}
