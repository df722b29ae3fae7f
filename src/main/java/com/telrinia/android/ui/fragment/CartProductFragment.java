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
import com.telrinia.android.adapter.CartProductAdapter;
import com.telrinia.android.event.CartItemSaveEvent;
import com.telrinia.android.event.ChangeScreenToDefaultEvent;
import com.telrinia.android.event.ClearCartFragmentEvent;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.ui.activity.CartActivity;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;

/**
 * Cart Product Fragment
 */
public class CartProductFragment extends Fragment implements ISimpleDialogListener {

    /**
     * The same list the adapter shows; dialog positions index into it.
     */
    private ArrayList<CartModel> mCartItemList;
    private CartProductAdapter mAdapter;

    public static CartProductFragment getInstance() {
        return new CartProductFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_child, container, false);
        // Registered here and unregistered in onDestroy.
        // A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        final ListView listView = (ListView) rootView.findViewById(R.id.fragment_new_cart_list_view);
        // Holds only product rows; spares are listed elsewhere.
        mCartItemList = new Select().from(CartModel.class).where("type = ?", CartModel.TYPE_PRODUCT).execute();
        mAdapter = new CartProductAdapter(getActivity(), mCartItemList, this);
        listView.setAdapter(mAdapter);

        return rootView;
    }


    /**
     * Event Bus Event Subscriber
     * <p/>
     * Clears all cart items in the adapter and notifies the list view that the dataset has changed.
     *
     * @param event {ClearCartFragmentEvent}
     */

    public void onEvent(ClearCartFragmentEvent event) {
        mAdapter.deleteAll();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Event Bus Event Subscriber
     * <p/>
     * Saves cart item to local database
     *
     * @param event CartItemSaveEvent
     */
    public void onEvent(CartItemSaveEvent event) {
        // Writes in-memory edits, such as quantities, to the database so that readers after this
        // event see them.
        for (CartModel cartModel : mCartItemList) {
            cartModel.save();
        }
    }

    @Override
    public void onDestroy() {
        // Edits are saved once more before the fragment stops receiving events.
        for (CartModel cartModel : mCartItemList) {
            cartModel.save();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The request code is the list position of the item to delete. The row is matched on item_id
     * and serial_number, with a null itemId, stored as NULL, matched as "".
     */
    @Override
    public void onPositiveButtonClicked(int position) {
        new Delete().from(CartModel.class).where("ifnull(item_id, '') = ? and serial_number = ?",
                mCartItemList.get(position).itemId == null ? "" : mCartItemList.get(position).itemId,
                mCartItemList.get(position).serialNo).execute();
        // Removed from the list only after the database delete, which read the item at this
        // position.
        mCartItemList.remove(position);
        mAdapter.notifyDataSetChanged();
        // Checks the whole cart table, both products and spares. Only when it is empty does the
        // user leave the cart.
        ArrayList<CartModel> cartDbList = new Select().from(CartModel.class).execute();
        if (cartDbList.size() == 0) {
            final SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
            superActivityToast.setText(getString(R.string.fragment_cart_no_item_to_enquire_message));
            superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
            superActivityToast.setTextColor(Color.WHITE);
            superActivityToast.setBackground(R.drawable.background_super_toast_blue);
            superActivityToast.show();
            if (getActivity() instanceof CartActivity) {
                getActivity().finish();
            } else {
                EventBus.getDefault().post(new ChangeScreenToDefaultEvent());
            }
        }
    }

    @Override
    public void onNegativeButtonClicked(int i) {
    }

    @Override
    public void onNeutralButtonClicked(int i) {
    }
}
