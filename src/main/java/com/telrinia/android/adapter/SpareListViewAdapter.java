/*
 * Lists spares by model name, one text row per item, reusing recycled rows through a ViewHolder
 * kept in each row's tag.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.SpareModel;
import com.telrinia.android.utils.FontHelper;

import java.util.ArrayList;

/**
 * custom adapter for list of spares
 */
public class SpareListViewAdapter extends ArrayAdapter<SpareModel> {
    /**
     * Used only to obtain the layout inflater when a row must be created.
     */
    private final Context mContext;

    public SpareListViewAdapter(Context context, ArrayList<SpareModel> spareArrayList) {
        super(context, R.layout.layout_spares_list_item, spareArrayList);
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // A null convertView means no recycled row is available, so the row is inflated and its
        // text view looked up and styled once; otherwise the cached holder is taken from the tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_spares_list_item, parent, false);
            holder = new ViewHolder();
            holder.mSpareTitleTextView = (TextView) rowView.findViewById(R.id.fragment_spare_list_item_text_view);
            FontHelper.setFont(holder.mSpareTitleTextView, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        //Model value to display
        holder.mSpareTitleTextView.setText(getItem(position).getSpareModelName());
        return rowView;
    }

    /**
     * Caches the title text view so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView mSpareTitleTextView;
    }
}
