/*
 * Fills the navigation drawer list with titles from a string array resource, each drawn with an
 * icon from a parallel typed array resource. The constructor loads both arrays once; getView then
 * picks the title and the icon by the same position, so entry i of the icon array belongs to entry
 * i of the title array. Rows are recycled through a tag-held ViewHolder.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.utils.FontHelper;

/**
 * custom adapter for navigation drawer activity
 */

public class NavigationDrawerListViewAdapter extends ArrayAdapter<String> {

    // Declare Variables
    private Context mContext;
    /**
     * Held alongside the adapter's own items so getView can read titles by index.
     */
    private String[] mNavComponentArray;
    private int[] mImageId;

    // constructor
    public NavigationDrawerListViewAdapter(Context context) {
        super(context, R.layout.activity_drawer_list_items);
        mContext = context;

        // get string array resources
        mNavComponentArray = getContext().getResources().getStringArray(R.array.component_array);
        // Adding the titles makes getCount equal the string array length, which sets how many rows
        // the drawer shows.
        this.addAll(mNavComponentArray);

        // get icons from typed array resources
        TypedArray componentIcons = getContext().getResources().obtainTypedArray(R.array.menu_drawer_icons);
        mImageId = new int[componentIcons.length()];
        for (int i = 0; i < componentIcons.length(); i++) {
            // Resource ids are copied out because the typed array is released below; an entry that
            // is not a resource gives -1.
            mImageId[i] = componentIcons.getResourceId(i, -1);
        }
        // The typed array must be recycled once read and must not be read after this call.
        componentIcons.recycle();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_drawer_list_items, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) rowView.findViewById(R.id.activity_drawer_list_item_text_view);
            FontHelper.setFont(holder.textViewTitle, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The icon goes on the left of the text; the zeros leave top, right and bottom without a
        // drawable.
        holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(mImageId[position], 0, 0, 0);
        holder.textViewTitle.setText(mNavComponentArray[position]);
        return rowView;
    }

    static class ViewHolder {

        public TextView textViewTitle;
    }
}
