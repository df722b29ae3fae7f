/*
 * Lists tech-support documents, each row showing the document title and its size in kilobytes.
 * Rows are recycled through a tag-held ViewHolder, with lookups and fonts applied only at
 * inflation and both texts rebound on every call.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.MDocument;
import com.telrinia.android.utils.FontHelper;

import java.util.ArrayList;

/**
 * custom adapter for list of documents in tech support
 */
public class TechSupportDocumentAdapter extends ArrayAdapter<MDocument> {
    /**
     * Source of the inflater for new rows.
     */
    private Context mContext;

    public TechSupportDocumentAdapter(Context context, ArrayList<MDocument> documentArrayList) {
        super(context, R.layout.layout_tech_support_document_list_item, documentArrayList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent but not attached, so the list view adds the row itself
            // with the parent's layout params.
            rowView = inflater.inflate(R.layout.layout_tech_support_document_list_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewFileName = (TextView) rowView.findViewById(R.id.tech_support_doc_list_item_title);
            FontHelper.setFont(holder.mTextViewFileName, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mTextViewFileSize = (TextView) rowView.findViewById(R.id.tech_support_doc_list_item_file_size);
            FontHelper.setFont(holder.mTextViewFileSize, FontHelper.Font.ROBOTO_CONDENSED);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.mTextViewFileName.setText(getItem(position).getTitle());
        // The size is shown as returned with " KB" appended and no conversion, so a size of 512
        // appears as "512 KB".
        holder.mTextViewFileSize.setText(getItem(position).getFileSize() + " KB");
        return rowView;
    }

    /**
     * Caches the title and size text views of one document row.
     */
    static class ViewHolder {
        private TextView mTextViewFileName;
        private TextView mTextViewFileSize;
    }
}
