package com.telrinia.android.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.telrinia.android.R;
import com.telrinia.android.adapter.CartSpareAdapter;
import com.telrinia.android.event.CartItemSaveEvent;
import com.telrinia.android.event.ChangeScreenToDefaultEvent;
import com.telrinia.android.event.ClearCartFragmentEvent;
import com.telrinia.android.event.ClearSpareCartFragmentEvent;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.ui.activity.CartActivity;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;

/**
 * Lists the cart items whose type is "spare" and acts as the dialog listener that removes a single
 * item when the user confirms.
 */
public class CartSpareFragment extends Fragment implements ISimpleDialogListener {

    private ArrayList<CartModel> mCartItemList;
    private CartSpareAdapter mAdapter;

    /**
     * Gets the instance for {@link CartSpareFragment}
     */
    public static CartSpareFragment getInstance(Boolean isCartEmpty) {
        return new CartSpareFragment();
    }

    /**
     * Initialises the views for spare cart activity
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_child, container, false);
        // Registers for the clear and save events handled below. The matching unregister is in
        // onDestroy.
        // A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ListView listView = (ListView) view.findViewById(R.id.fragment_new_cart_list_view);
        // The adapter is given this same list, so removing an entry here changes what the list
        // view shows once the adapter is notified.
        mCartItemList = new Select().from(CartModel.class).where("type = ?", CartModel.TYPE_SPARE).execute();
        mAdapter = new CartSpareAdapter(getActivity(), mCartItemList, this);
        listView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Unregisters from the event bus and saves the cart items
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Writes every item in the list back to the database before the fragment goes away.
        for (CartModel cartModel : mCartItemList) {
            cartModel.save();
        }
    }

    public void onEvent(ClearCartFragmentEvent event) {
        mAdapter.deleteAll();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the cart items
     */
    public void onEvent(CartItemSaveEvent cartItemSaveEvent) {
        for (CartModel cartModel : mCartItemList) {
            cartModel.save();
        }
    }

    /**
     * Deletes all the items from the cart
     */
    public void onEvent(ClearSpareCartFragmentEvent spareCartFragmentEvent) {
        mAdapter.deleteAll();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * On positive button clicked, removes the item at the given position from the cart
     */
    @Override
    public void onPositiveButtonClicked(int i) {
        // The item id and serial number are read from position i, so the row has to be deleted
        // before that entry is removed from the list.
        // A null item id is stored as NULL, which ifnull matches as "".
        new Delete().from(CartModel.class).where("ifnull(item_id, '') = ? and serial_number = ?",
                mCartItemList.get(i).itemId == null ? "" : mCartItemList.get(i).itemId,
                mCartItemList.get(i).serialNo).execute();
        mCartItemList.remove(i);
        mAdapter.notifyDataSetChanged();
        // Counts cart rows of every type, not only spare ones. The empty-cart message appears only
        // when nothing at all is left.
        ArrayList<CartModel> cartDbList = new Select().from(CartModel.class).execute();
        if (cartDbList.size() == 0) {
            SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
            superActivityToast.setText(getString(R.string.fragment_cart_no_item_to_enquire_message));
            superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
            superActivityToast.setTextColor(Color.WHITE);
            superActivityToast.setBackground(R.drawable.background_super_toast_blue);
            superActivityToast.show();
            // Inside CartActivity the screen closes. Any other host receives a
            // ChangeScreenToDefaultEvent instead.
            if (getActivity() instanceof CartActivity) {
                getActivity().finish();
            } else {
                EventBus.getDefault().post(new ChangeScreenToDefaultEvent());
            }
        }
    }

    /**
     * On negative button clicked, not used here
     */
    @Override
    public void onNegativeButtonClicked(int i) {

    }

    /**
     * On neutral button clicked, not used here
     */
    @Override
    public void onNeutralButtonClicked(int i) {

    }
}
