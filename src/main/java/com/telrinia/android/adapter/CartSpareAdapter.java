/*
 * Binds each spare-part cart item to a row whose serial number and quantity fields write back into
 * the item as the user edits them. Rows are recycled through a ViewHolder kept in the view's tag.
 * On each bind the previous watchers are detached and the fields are filled. New watchers are then
 * created but attached only when a field gains focus, so only user input reaches the list. Each
 * watcher finds its item by the position captured at bind time. Delete asks for confirmation
 * through a dialog that reports to the target fragment, using the row position as the request
 * code.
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
public class CartSpareAdapter extends ArrayAdapter<CartModel> {

    /**
     * The same list instance the ArrayAdapter holds, so getItem(position) and
     * mCartItemList.get(position) return the same item, and deleteAll empties the adapter's data.
     */
    private ArrayList<CartModel> mCartItemList;
    //Used for making interaction between dialog fragment and adapter when delete button is clicked
    private Fragment mTargetFragment;

    public CartSpareAdapter(Context context, ArrayList<CartModel> cartList, Fragment targetFragment) {
        // getView is overridden and inflates its own row layout, so the resource given here is not
        // used for the rows it builds.
        super(context, R.layout.activity_drawer_list_items, cartList);
        mCartItemList = cartList;
        mTargetFragment = targetFragment;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated, and the
     * watchers of the last bind so the next bind can detach them.
     */
    static class ViewHolder {
        private TextView mItemNameTextView;
        private TextView mCartItemTypeTextView;
        private EditText mItemSerialNumberEditText;
        private EditText mItemQuantityEditText;
        private TextView mCartItemQuantityTextView;
        private ImageButton mDeleteButton;
        /**
         * Quantity and serial watchers of the latest bind. They are null until the row is first
         * bound and are read by the next bind to detach them.
         */
        private TextWatcher mQuantityTextWatcher;
        private TextWatcher mSerialNoTextWatcher;
    }

    /**
     * Rebinds every field of a new or recycled row from the item at position, and replaces the
     * row's listeners with ones tied to this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
        // Read only for the initial text; the watchers look the item up again by position when
        // they fire.
        final CartModel cartItem = mCartItemList.get(position);
		View rowView = convertView;
		if (null == rowView) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.fragment_cart_list_view_list_item_spare, parent, false);
			holder = new ViewHolder();
			holder.mItemNameTextView = (TextView) rowView.findViewById(R.id.fragment_new_cart_expanadable_listView_listItems_textView);
			holder.mDeleteButton = (ImageButton) rowView.findViewById(R.id.fragment_new_cart_list_item_delete_button);
			holder.mItemSerialNumberEditText = (EditText) rowView.findViewById(R.id.fragment_new_cart_list_item_serial_text_View);
            holder.mItemQuantityEditText = (EditText) rowView.findViewById(R.id.fragment_new_cart_list_item_quantity_text_view);
            holder.mCartItemQuantityTextView = (TextView) rowView.findViewById(R.id.fragment_new_cart_spare_list_item_quantity_text_view);
            holder.mCartItemTypeTextView = (TextView) rowView.findViewById(R.id.fragment_cart_serial_number_label);
            rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

        holder.mItemNameTextView.setText(cartItem.itemName);
        FontHelper.setFont(holder.mItemNameTextView,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mItemSerialNumberEditText,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mItemQuantityEditText,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mCartItemTypeTextView,FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(holder.mCartItemQuantityTextView,FontHelper.Font.ROBOTO_CONDENSED);
        // The watchers of the previous bind are detached first and those of this bind are attached
        // only on focus, so these calls do not write back into any item.
        holder.mItemSerialNumberEditText.removeTextChangedListener(holder.mSerialNoTextWatcher);
        holder.mItemQuantityEditText.removeTextChangedListener(holder.mQuantityTextWatcher);
        holder.mItemSerialNumberEditText.setText(cartItem.serialNo);
        holder.mItemQuantityEditText.setText(String.valueOf(cartItem.quantity));

        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is passed as the request code, which tells the target fragment
                // which row the user confirmed.
                SimpleDialogFragment.createBuilder(getContext(), mTargetFragment.getFragmentManager())
                        .setTitle(R.string.fragment_cart_delete_cart_item_warn_title)
                        .setMessage(R.string.fragment_cart_delete_cart_item_warn_message)
                        .setTargetFragment(mTargetFragment, position)
                        .setNegativeButtonText(R.string.dialog_cancel_option)
                        .setPositiveButtonText(R.string.app_ok_text)
                        .show();
            }
        });

        // Attached on focus. An emptied field is reset to "1", which fires afterTextChanged again
        // and stores 1. Any other text is parsed into the item's quantity, so typing "3" and then
        // "0" stores 3 and then 30.
        final TextWatcher quantityTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (holder.mItemQuantityEditText.getText().toString().isEmpty()) {
                    holder.mItemQuantityEditText.setText("1");
                } else {
                    getItem(position).quantity = Integer.parseInt(holder.mItemQuantityEditText.getText().toString());
                }
            }
        };

        // Copies the field's whole text into the item on every edit, so clearing the field stores
        // an empty serial number.
        final TextWatcher serialNoTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mCartItemList.get(position).serialNo = holder.mItemSerialNumberEditText.getText().toString();
            }
        };

        // The watchers are attached only when a field gains focus, so the setText calls during
        // binding do not fire them. The holder keeps them for the next bind to detach.
        holder.mQuantityTextWatcher = quantityTextWatcher;
        holder.mSerialNoTextWatcher = serialNoTextWatcher;
        // Removing and then adding keeps a single copy of the watcher even when the field gains
        // focus more than once in the same bind. setOnFocusChangeListener replaces the previous
        // bind's listener.
        holder.mItemQuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.mItemQuantityEditText.removeTextChangedListener(quantityTextWatcher);
                    holder.mItemQuantityEditText.addTextChangedListener(quantityTextWatcher);
                }
            }
        });

        // The serial number field follows the same attach-on-focus rule, with the same guard
        // against duplicate watchers.
        holder.mItemSerialNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.mItemSerialNumberEditText.removeTextChangedListener(serialNoTextWatcher);
                    holder.mItemSerialNumberEditText.addTextChangedListener(serialNoTextWatcher);
                }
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
