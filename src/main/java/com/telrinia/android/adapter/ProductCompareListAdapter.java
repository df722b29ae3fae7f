/*
 * Lays out a side-by-side comparison of two products, one row per specification with the spec name
 * and a value for each product. Rows are recycled through a tag-held ViewHolder and rebound on
 * every call, and row backgrounds alternate between two colours from a resource array to stripe
 * the table.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.CompareSpecModel;
import com.telrinia.android.utils.FontHelper;

import java.util.ArrayList;

/**
 * custom adapter for product compare list view
 */
public class ProductCompareListAdapter extends ArrayAdapter<CompareSpecModel> {
    private Context mContext;

    public ProductCompareListAdapter(Context context, ArrayList<CompareSpecModel> arrayList) {
        super(context, R.layout.layout_product_compare_list_item, arrayList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Fonts are applied only here, at inflation; a recycled row keeps the typeface it was
            // given.
            rowView = inflater.inflate(R.layout.layout_product_compare_list_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewSpecName = (TextView) rowView.findViewById(R.id.compare_list_item_spec_name);
            FontHelper.setFont(holder.mTextViewSpecName, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mTextViewSpecOne = (TextView) rowView.findViewById(R.id.compare_list_item_spec_one);
            FontHelper.setFont(holder.mTextViewSpecOne, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mTextViewSpecTwo = (TextView) rowView.findViewById(R.id.compare_list_item_spec_two);
            FontHelper.setFont(holder.mTextViewSpecTwo, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mLayout = (LinearLayout) rowView.findViewById(R.id.compare_list_item_layout);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // position%2 gives 0 for even rows and 1 for odd rows, so rows 0, 1, 2, 3 take colours 0,
        // 1, 0, 1; the colour array needs at least two entries. It is read from resources on each
        // call, and the colour is set every time so a recycled row does not keep the stripe of its
        // old position.
        holder.mLayout.setBackgroundColor(mContext.getResources().getIntArray(R.array.compare_items_color)[position%2]);
        holder.mTextViewSpecName.setText(getItem(position).getPropertyKey());
        // Value1 and value2 fill the first and second product columns in the order the comparison
        // model holds them.
        holder.mTextViewSpecOne.setText(getItem(position).getValue1());
        holder.mTextViewSpecTwo.setText(getItem(position).getValue2());
        return rowView;
    }


    /**
     * Holds the row container for the stripe colour and the three text views of one comparison
     * row.
     */
    static class ViewHolder {
        private LinearLayout mLayout;
        private TextView mTextViewSpecName;
        private TextView mTextViewSpecOne;
        private TextView mTextViewSpecTwo;
    }
}
