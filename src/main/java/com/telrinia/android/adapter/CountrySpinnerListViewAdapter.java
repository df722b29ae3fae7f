/*
 * Backs a country spinner. The closed view shows a country's code and abbreviation, while the open
 * list shows full country names. Both view methods inflate the same one-text layout and recycle
 * rows through the same ViewHolder; they differ only in the text they set.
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
import com.telrinia.android.model.CountryModel;
import com.telrinia.android.utils.FontHelper;

import java.util.ArrayList;

/**
 * Adapter that backs the Countries Spinner listView
 */
public class CountrySpinnerListViewAdapter extends ArrayAdapter<CountryModel>
        implements SpinnerAdapter {
    /**
     * Kept for the layout inflater lookup in both view methods.
     */
    private final Context mContext;

    static class ViewHolder {
        private TextView mCountryAbbreviation;
    }

    public CountrySpinnerListViewAdapter(Context context, ArrayList<CountryModel> items) {
        super(context, R.layout.layout_country_spinner_list_item, items);
        mContext = context;
    }

    /**
     * Builds each entry of the open drop-down list, labelled with the country's name.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        if (null == rowView) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_country_spinner_list_item, parent, false);
            holder = new ViewHolder();
            holder.mCountryAbbreviation = (TextView) rowView.findViewById(R.id.fragment_country_spinner_list_item_text_view);
            // The font is set once at inflation, and recycled rows keep it.
            FontHelper.setFont(holder.mCountryAbbreviation, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.mCountryAbbreviation.setText(getItem(position).countryName);
        return rowView;
    }

    /**
     * Builds the closed spinner's view by joining code and abbreviation with a hyphen, so
     * countryCode "1" and countryAbbr "US" show as "1-US".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        if (null == rowView) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_country_spinner_list_item, parent, false);
            holder = new ViewHolder();
            holder.mCountryAbbreviation = (TextView) rowView.findViewById(R.id.fragment_country_spinner_list_item_text_view);
            FontHelper.setFont(holder.mCountryAbbreviation, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.mCountryAbbreviation.setText(getItem(position).countryCode + "-" + getItem(position).countryAbbr);
        return rowView;
    }

    /**
     * Returns this adapter; inside an anonymous class, a plain this would refer to that class
     * instead.
     */
    public CountrySpinnerListViewAdapter getSelf() {
        return this;
    }
}
