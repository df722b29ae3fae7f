/*
 * Shows the products offered in the compare screen's product selection dialog, one row per product
 * with its model name. Rows are recycled through a ViewHolder stored as the row's tag, so
 * inflation, lookup and font setup only happen for new rows.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.utils.FontHelper;

import java.util.ArrayList;

/**
 * custom adapter for compare fragment product selection dialog
 */
public class ProductCompareDialogAdapter extends ArrayAdapter<ProductModel> {
    private Context mContext;

    public ProductCompareDialogAdapter(Context context, ArrayList<ProductModel> arrayList) {
        // The layout given to the superclass differs from the one getView inflates; rows built by
        // getView use the dialog list item layout.
        super(context, R.layout.layout_product_compare_list_item, arrayList);
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_compare_dialog_list_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewProductName = (TextView) rowView.findViewById(R.id.compare_dialog_product_name);
            FontHelper.setFont(holder.mTextViewProductName, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // The name is rebound on every call, new or recycled, so a reused row never keeps the
        // previous product's name.
        holder.mTextViewProductName.setText(getItem(position).getModelName());
        return rowView;
    }

    /**
     * Caches the name text view so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView mTextViewProductName;
    }

}
