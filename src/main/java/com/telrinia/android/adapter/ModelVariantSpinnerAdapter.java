/*
 * Supplies the rows of a spinner that lists model variants, showing each variant's name. The
 * closed spinner and its open drop-down list are built by two separate methods that inflate
 * different row layouts, so the selected item and the list entries can look different. Both reuse
 * recycled rows through a ViewHolder kept in the row's tag, so the text view lookup and font setup
 * run only when a row is first inflated, while the name is rebound on every call.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.ModelVariant;
import com.telrinia.android.utils.FontHelper;

import java.util.ArrayList;

/**
 * custom adapter for product variants spinner
 */
public class ModelVariantSpinnerAdapter extends ArrayAdapter<ModelVariant> implements SpinnerAdapter {
    /**
     * Kept to reach the layout inflater service whenever a new row has to be inflated.
     */
    private final Context mContext;

    /**
     * The layout passed to the superclass is the same one getDropDownView inflates for the open
     * list.
     */
    public ModelVariantSpinnerAdapter(Context context, ArrayList<ModelVariant> modelArrayList) {

        super(context, R.layout.layout_model_variant_list_item, modelArrayList);
        mContext = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_model_variant_list_item, parent, false);
            holder = new ViewHolder();
            holder.mModelVariantText = (TextView) rowView.findViewById(R.id.layout_model_variant_list_item_text_view);
            FontHelper.setFont(holder.mModelVariantText, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        //Model value to display
        holder.mModelVariantText.setText(getItem(position).getName());
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_country_spinner_list_item, parent, false);
            holder = new ViewHolder();
            holder.mModelVariantText = (TextView) rowView.findViewById(R.id.fragment_country_spinner_list_item_text_view);
            FontHelper.setFont(holder.mModelVariantText, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        //Model value to display
        holder.mModelVariantText.setText(getItem(position).getName());
        return rowView;
    }

    /**
     * Caches the row's text view so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        private TextView mModelVariantText;
    }
}
