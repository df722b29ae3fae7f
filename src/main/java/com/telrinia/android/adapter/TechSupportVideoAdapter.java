/*
 * Lists tech-support videos, each row showing a title and a thumbnail image requested through the
 * Universal Image Loader, with no progress indicator or load listener. Rows are recycled through a
 * tag-held ViewHolder and rebound on every call.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.MVideo;
import com.telrinia.android.utils.FontHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * custom adapter for list of videos
 */
public class TechSupportVideoAdapter extends ArrayAdapter<MVideo> {
    // constructor
    public TechSupportVideoAdapter(Context context, ArrayList<MVideo> resource) {
        // The layout passed here is the same one getView inflates.
        super(context, R.layout.layout_tech_support_video_list_item, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_tech_support_video_list_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewVideoName = (TextView) rowView.findViewById(R.id.tech_support_video_list_item_title);
            FontHelper.setFont(holder.mTextViewVideoName, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mImageViewVideoThumbnail = (ImageView) rowView.findViewById(R.id.tech_support_video_list_item_thumb);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.mTextViewVideoName.setText(getItem(position).getTitle());
        // The thumbnail request is issued on each bind, so a recycled row's image view is pointed
        // at the new video's thumbnail URL.
        ImageLoader.getInstance().displayImage(getItem(position).getVideoThumbUrl(), holder.mImageViewVideoThumbnail);
        return rowView;
    }

    /**
     * Caches the title and thumbnail views of one video row.
     */
    static class ViewHolder {
        private TextView mTextViewVideoName;
        private ImageView mImageViewVideoThumbnail;
    }
}
