package com.telrinia.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.adapter.SpareListViewAdapter;
import com.telrinia.android.event.LoadAPIEvent;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.model.SpareModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.task.GetSpareListTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.activity.CartActivity;
import com.telrinia.android.ui.view.CustomAlertDialog;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.UIUtils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * class displays a LIst view with the loaded spare model contents
 * contains menu option for redirecting to cart page (cart count can also be found here)
 * All clicks on single spare list element launches Add to Cart Dialog Box
 */
public class SpareFragment extends Fragment {

    /**
     * Every view field below is set in onCreateView, except mBadgeDisplayView, which is set in
     * onCreateOptionsMenu.
     */
    private ListView mListView;
    private SpareListViewAdapter mSpareListViewAdapter;
    private TextView mNotAllowedView;
    private TextView mBadgeDisplayView;
    /**
     * Rebuilt on each list click, so it only ever holds the last viewed spare plus, after a
     * successful add, its cart_count.
     */
    private HashMap<String, String> mParams;
    private ArrayList<CartModel> mCartItemList;
    private CartModel mCartModel;

    /**
     * factory method for this fragment class.
     *
     * @return Fragment
     */
    public static SpareFragment getInstance() {
        return new SpareFragment();
    }

    /**
     * method loads a fragment layout having list view containing the spare model contents.
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View (Fragment Layout)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pairs with unregister in onDestroy. While registered, each LoadAPIEvent posted on the
        // default bus reloads the spare list.
        // A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        /* Fragment Layout */
        View rootView = inflater.inflate(R.layout.fragment_spares, container, false);
        /* Scaffold components */
        mListView = (ListView) rootView.findViewById(R.id.fragment_spares_list_view_spare_list);
        /* Components to display error message */
        mNotAllowedView = (TextView) rootView.findViewById(R.id.fragment_spare_not_allowed_view);

        /* Attached listener for single click on list view component */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Fetch model class for current clicked item*/
                final SpareModel spareModel = mSpareListViewAdapter.getItem(position);
                /* Logging for analytics*/
                mParams = new HashMap<>();
                // The second "Spare Part Viewed" event, logged after adding to cart, reuses this
                // map, so it carries spare_name as well as cart_count.
                mParams.put(Constant.SPARE_PART_ACCESSED_MAP_KEY,spareModel.getSpareModelName());
                FlurryAgent.logEvent(Constant.SPARE_PART_MAIN_KEY,mParams);

                /* Launch custom dialog fragment to show add to cart dialog box*/
                final CustomAlertDialog dialog = new CustomAlertDialog();
                /* set title message and buttons*/
                dialog.setTitle(getString(R.string.fragment_product_details_add_cart_dialog_titles));
                dialog.setPositiveButton(getString(R.string.dialog_option_add_to_cart));
                dialog.setNegativeButton(getString(R.string.dialog_cancel_option));

                /* inflate another layout for displaying input controls for serial no and quantity*/
                View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_to_cart, null);
                final EditText quantityEditText =
                        (EditText) inputView.findViewById(R.id.dialog_add_to_cart_quantity_edit);
                final EditText serialNumberEditText =
                        (EditText) inputView.findViewById(R.id.dialog_add_to_cart_item_id);
                final Spinner noUseSpinner = (Spinner) inputView.findViewById(R.id.dialog_add_to_cart_spinner);
                inputView.findViewById(R.id.dialog_add_to_cart_item_id_label).setVisibility(View.GONE);
                noUseSpinner.setVisibility(View.GONE);
                /* custom font for edit text*/
                FontHelper.setFont(quantityEditText, FontHelper.Font.ROBOTO_CONDENSED);
                FontHelper.setFont(serialNumberEditText, FontHelper.Font.ROBOTO_CONDENSED);
                /* listener for positive (add to cart button) (clicking this button adds the clicked item and quantity to cart)*/
                dialog.setDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int which) {
                        // Clear errors from an earlier attempt so only the first failing check
                        // below is marked.
                        quantityEditText.setError(null);
                        serialNumberEditText.setError(null);
                        /* validation function (entered quantity should not be empty)*/
                        if (quantityEditText.getText().toString().isEmpty()) {
                            quantityEditText.setError(getString(R.string.text_blank_error_message));
                            quantityEditText.requestFocus();
                        }/* validation function (entered serial no should not be empty)*/
                        else if (serialNumberEditText.getText().toString().isEmpty()) {
                            serialNumberEditText.setError(getString(R.string.text_blank_error_message));
                            serialNumberEditText.requestFocus();
                        }
                        /* validation function (entered quantity should not be zero)*/
                        else if (Integer.parseInt(quantityEditText.getText().toString()) == 0) {
                            quantityEditText.setError(getString(R.string.text_not_zero_error_message));
                            quantityEditText.requestFocus();
                        }
                        /* serial number and quantity both are correctly entered*/
                        else {
                            String serialNumber = serialNumberEditText.getText().toString();
                            int qty = Integer.parseInt(quantityEditText.getText().toString());
                            /* Fetch existing stored cart items (if exists for the selected spare model)
                               this will check for spare by matching spare name, spare id and serial number */
                            CartModel existingCartItems = new Select().from(CartModel.class)
                                    .where("type = ? and item_name = ? and item_id = ? and serial_number = ?",
                                            CartModel.TYPE_SPARE,
                                            spareModel.getSpareModelName(),
                                            spareModel.getSpareModelId(),
                                            serialNumber).executeSingle();

                            // The entered quantity replaces the stored one rather than adding to
                            // it. A row holding 3 that is re-added with 2 ends up at 2, not 5.
                            if (existingCartItems != null) {
                                /* if spare already exists then just update quantity by storing entered quantity*/
                                existingCartItems.quantity = qty;
                                existingCartItems.save();

                            } else {
                                /* item doesn't exists so save (create new) the cart model
                                   with all the entries of spare*/
                                mCartModel = new CartModel();
                                mCartModel.type = CartModel.TYPE_SPARE;
                                mCartModel.itemName = spareModel.getSpareModelName();
                                mCartModel.itemId = spareModel.getSpareModelId();
                                mCartModel.serialNo = serialNumberEditText.getText().toString();
                                mCartModel.quantity = Integer.parseInt(quantityEditText.getText().toString());
                                mCartModel.save();
                            }

                            /* update cart badge count */
                            mCartItemList = new Select().from(CartModel.class).execute();
                            mBadgeDisplayView.setVisibility(View.VISIBLE);
                            mBadgeDisplayView
                                    .setText(Integer.toString(mCartItemList.size()));
                            /* Logging for analytics*/
                            mParams.put(Constant.CART_COUNT, String.valueOf(mCartItemList.size()));
                            FlurryAgent.logEvent(Constant.SPARE_PART_MAIN_KEY,mParams);
                            /* show toast message notifying that item is added to cart */
                            SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
                            superActivityToast.setText(getString(R.string.toast_message_product_added_to_cart));
                            // Duration in milliseconds, matching the error toast in loadSpares.
                            superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                            superActivityToast.setBackground(R.drawable.background_super_toast_blue);
                            superActivityToast.setTextColor(Color.WHITE);
                            superActivityToast.show();
                            /* on success dismiss the dialog*/
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutralButtonClicked(int which) {

                    }
                });
                // The layout holding the quantity and serial fields is passed in here as the
                // dialog's content.
                dialog.showDialog(getFragmentManager(), "ADD_CART_DIALOG", inputView);

            }
        });
        return rootView;
    }

    /**
     * Fragment life cycle function called when fragment resumes (including when application resumes)
     */
    @Override
    public void onResume() {
        super.onResume();
        // The fragment can be detached by the time it resumes. Both calls below need an activity.
        if (getActivity() != null) {
            /* re-populate options menu (cart menu item)*/
            getActivity().supportInvalidateOptionsMenu();
            /* loads spares*/
            loadSpares();
        }
    }

    /**
     * Opens the analytics session on start and closes it in onStop, so each visible period is one
     * session.
     */
    @Override
    public void onStart() {
        super.onStart();
        //Flurry Session
        FlurryAgent.onStartSession(getActivity(), Constant.FLURRY_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        //Flurry
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Fragment life cycle function set up the cart menu item.
     *
     * @param menu     menu holder
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_show_cart, menu);
        /* menu item and its appearance*/
        MenuItem menuItem = menu.findItem(R.id.action_show_cart);
        // The cart entry uses a custom action view, so clicks are handled by the listener set on
        // that view below.
        View actionView = menuItem.getActionView();
        /* badge for showing stored cart item count*/
        mBadgeDisplayView =
                (TextView) actionView.findViewById(R.id.menu_badge_text);
        // onResume invalidates the options menu, which runs this method again and refreshes the
        // badge after returning from the cart screen.
        UIUtils.setBackgroundDrawable(mBadgeDisplayView, UIUtils.getBadgeBackground(getActivity()));

        /* Fetch items in shopping cart*/
        // Only sets the badge state when the menu is built.
        ArrayList<CartModel> cartItemList =
                new Select().from(CartModel.class).execute();
        if (cartItemList.size() > 0) {
            mBadgeDisplayView.setVisibility(View.VISIBLE);
            mBadgeDisplayView
                    .setText(String.valueOf(cartItemList.size()));
        } else {
            // INVISIBLE rather than GONE keeps the badge's layout space in the action view.
            mBadgeDisplayView.setVisibility(View.INVISIBLE);
        }
        actionView.setOnClickListener(new View.OnClickListener() {
            /*listener fro cart icon click event */
            @Override
            public void onClick(View v) {

                /* if shopping count is 0 then show dialog not to navigate to cart page
                   otherwise navigates to cart page*/
                ArrayList<CartModel> cartList = new Select()
                        .from(CartModel.class)
                        .execute();
                // The cart is queried again at click time, because rows can be added after the
                // menu was built. An empty cart shows a dismissable notice instead of opening
                // CartActivity.
                if (cartList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.fragment_cart_no_item_to_enquire_message));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.app_ok_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Intent intent = new Intent(getActivity(), CartActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fragment life cycle function called when fragment attached to the calling context.
     *
     * @param activity Activity
     */
    @Override
    public void onAttach(Activity activity) {
        // Without setHasOptionsMenu(true), onCreateOptionsMenu is never called and
        // mBadgeDisplayView stays unset.
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoadAPIEvent event) {
        loadSpares();
    }

    /**
     * function loads the list view containing the spare model contents in the list view.
     */
    private void loadSpares() {
        /* initialize async task for fetching the spares from the server caller context*/
        final GetSpareListTask getSpareListTask = new GetSpareListTask(getActivity());
        // The callback must be attached before the task is executed below.
        getSpareListTask.setAsyncCallback(new IAsyncTaskCallback<ServerResponse>() {
            /**
             * do something before the execution of task should begin. This method is called
             * from within UI thread.
             */
            @Override
            public void onPreExec() {
                // Reset to the list state in case an earlier load left the not-allowed view
                // showing.
                mListView.setVisibility(View.VISIBLE);
                mNotAllowedView.setVisibility(View.GONE);
                EventBus.getDefault().post(new ProgressBarEvent(true));

            }

            /**
             * do something after the execution of task
             *
             * @param result mResultObject returned from the execution of task.
             *               This method is called from within UI thread.
             */
            @Override
            public void onPostExec(ServerResponse result) {
                // The progress bar is turned off before the activity check, so it is cleared even
                // when the fragment has been detached.
                EventBus.getDefault().post(new ProgressBarEvent(false));
                // The task can finish after the fragment leaves its activity. Skip all UI work
                // then.
                if (getActivity() != null) {
                    /* Fetches spare list model in the list array from the async callback*/
                    ArrayList<SpareModel> spareList = getSpareListTask.getSpareList();
                    /* spare list is not zero then load into the list view*/
                    if (spareList != null && spareList.size() > 0) {
                        // A new adapter is built only for a non-empty list. On a null or empty
                        // result, the previously shown list stays in place.
                        mSpareListViewAdapter = new SpareListViewAdapter(getActivity(), spareList);
                        mListView.setAdapter(mSpareListViewAdapter);
                    } else if (result != null) {
                        /* else spare list is empty then show the toast message containing the server error message*/
                        SuperActivityToast superActivityToast =
                                new SuperActivityToast(getActivity());
                        superActivityToast.setText(result.getMessage());
                        superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                        superActivityToast.setTextColor(Color.WHITE);
                        superActivityToast.setBackground(SuperToast.Background.RED);
                        superActivityToast.show();
                        /** on response code 805 or 804 load the login page for the user**/
                        if (result.getResponseCode() != null &&
                                (result.getResponseCode().equals(HttpManager.USER_EXPIRED) ||
                                        result.getResponseCode().equals(HttpManager.NO_SESSION))) {
                            /** clear login credentials**/
                            DefaultPreferenceManager.get(getActivity()).clearLogin();
                            /** start log in activity**/
                            ActivityUtils.startAccountActivity(getActivity(), getString(R.string.action_bar_title_login_spares),
                                    AccountActivity.ACCOUNT_PAGE.LOGIN, AccountActivity.LOGIN_TYPE.LOGIN_SPARES);
                        }


                    }

                }
            }
        });

        // Only technicians fetch spares. For other user types the task is never run, so neither
        // callback fires and the not-allowed view replaces the list.
        if (DefaultPreferenceManager.get(getActivity()).getUserType() ==
                DefaultPreferenceManager.USER_TYPE.TECHNICIAN) {
            mNotAllowedView.setVisibility(View.GONE);
            // THREAD_POOL_EXECUTOR lets this fetch run in parallel with other AsyncTasks instead
            // of queuing behind them on the default serial executor.
            getSpareListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mNotAllowedView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }
}
