/*
 * Binds each cart item to a row that shows its name, serial number and quantity, and writes
 * quantity edits back into the item. Rows are recycled through a ViewHolder kept in the view's
 * tag. The quantity watcher of each bind is attached only once the field gains focus, so the
 * setText during binding never writes into an item. The delete button opens a confirmation dialog
 * whose result goes to the target fragment with the row's position as the request code; removing
 * the item is left to that fragment.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.utils.FontHelper;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

/**
 * Simple Adapter provided for holding cart item details
 */
public class CartProductAdapter extends ArrayAdapter<CartModel> {

    /**
     * The same list that is handed to ArrayAdapter, so clearing it here also empties the adapter's
     * data.
     */
    private ArrayList<CartModel> mCartItemList;
    //Used for making interaction between dialog fragment and adapter when delete button is clicked
    private Fragment mTargetFragment;

    /**
     * Caches the row's views, which are looked up once at inflation, and the quantity watcher of
     * the latest bind so that the next bind can detach it.
     */
    static class ViewHolder {
        private TextView mItemNameTextView;
        private TextView mCartItemTypeTextView;
        private EditText mItemSerialNumberEditText;
        private EditText mItemQuantityEditText;
        private TextView mCartItemQuantityTextView;
        private ImageButton mDeleteButton;
        // Watcher last bound to the quantity field of this row
        private TextWatcher mQtyTextWatcher;
    }

    public CartProductAdapter(Context context, ArrayList<CartModel> items, Fragment targetFragment) {
        super(context, R.layout.activity_drawer_list_items, items);
        mCartItemList = items;
        mTargetFragment = targetFragment;
    }

    /**
     * Reuses convertView when one is given, rebinds every field from the item at position, and
     * installs fresh listeners that close over that item and this holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Captured by the watcher, so edits land in the item of this bind and not in whatever item
        // the row shows later.
        final CartModel cartModel = mCartItemList.get(position);
        View rowView = convertView;
        if (null == rowView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fragment_cart_list_view_list_item_product, parent, false);
            holder = new ViewHolder();
            holder.mItemNameTextView = (TextView) rowView.findViewById(R.id.fragment_new_cart_expandable_listView_listItems_textView_product);
            holder.mDeleteButton = (ImageButton) rowView.findViewById(R.id.fragment_new_cart_list_item_delete_button_product);
            holder.mItemSerialNumberEditText = (EditText) rowView.findViewById(R.id.fragment_new_cart_list_item_serial_text_View_product);
            holder.mItemQuantityEditText = (EditText) rowView.findViewById(R.id.fragment_new_cart_list_item_quantity_text_view_product);
            holder.mCartItemTypeTextView = (TextView) rowView.findViewById(R.id.fragment_new_cart_item_type_text_view);
            holder.mCartItemQuantityTextView = (TextView) rowView.findViewById(R.id.fragment_new_cart_item_quantity_text_view);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Runs on each change while attached. An emptied field is reset to "1", which fires this
        // watcher again and stores 1. Any other text is parsed into the item, so typing "12"
        // stores 1 and then 12.
        final TextWatcher qtyTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (holder.mItemQuantityEditText.getText().toString().isEmpty()) {
                    holder.mItemQuantityEditText.setText("1");
                } else {
                    cartModel.quantity = Integer.parseInt(holder.mItemQuantityEditText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        holder.mItemNameTextView.setText(cartModel.itemName);
        FontHelper.setFont(holder.mItemNameTextView,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mItemSerialNumberEditText,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mCartItemTypeTextView,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mItemQuantityEditText,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mCartItemQuantityTextView,FontHelper.Font.ROBOTO_CONDENSED);
        // Detaches the previous bind's watcher before the setText below; otherwise the new text
        // would be parsed into the item this row used to show. The new watcher is stored but not
        // yet attached.
        holder.mItemQuantityEditText.removeTextChangedListener(holder.mQtyTextWatcher);
        holder.mQtyTextWatcher = qtyTextWatcher;
        holder.mItemSerialNumberEditText.setText(cartModel.serialNo);
        holder.mItemQuantityEditText.setText(String.valueOf(cartModel.quantity));
        // Replaces the focus listener of the previous bind, so only this bind's watcher can be
        // attached.
        holder.mItemQuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Removed first, so a second focus in the same bind does not add a second copy.
                    holder.mItemQuantityEditText.removeTextChangedListener(qtyTextWatcher);
                    holder.mItemQuantityEditText.addTextChangedListener(qtyTextWatcher);
                }
            }
        });

        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position doubles as the dialog's request code, which is how the target
                // fragment tells which row was confirmed.
                SimpleDialogFragment.createBuilder(getContext(), mTargetFragment.getFragmentManager())
                        .setTitle(R.string.fragment_cart_delete_cart_item_warn_title)
                        .setMessage(R.string.fragment_cart_delete_cart_item_warn_message)
                        .setTargetFragment(mTargetFragment, position)
                        .setNegativeButtonText(R.string.dialog_cancel_option)
                        .setPositiveButtonText(R.string.app_ok_text)
                        .show();
            }
        });
        return rowView;
    }

    /**
     * Used for removing all the cart items present in the cart items array list.
     */
    public void deleteAll() {
        // Clears the shared backing list without notifying the adapter, so the list view refreshes
        // only after notifyDataSetChanged is called.
        if (mCartItemList != null) {
            mCartItemList.clear();
        }
    }
}
