/*
 * Lists tech-support images, each row with a title, a file size in kilobytes and a thumbnail
 * loaded through the Universal Image Loader. A circular progress bar in the row is shown when a
 * thumbnail load starts and hidden when it fails, completes or is cancelled. Rows are recycled
 * through a ViewHolder kept as the row's tag, so view lookups and fonts run once per inflated row
 * while text and image are rebound on each call.
 */
package com.telrinia.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.MImage;
import com.telrinia.android.utils.FontHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * custom adapter for list of images for tech support
 */
public class TechSupportImageAdapter extends ArrayAdapter<MImage> {
    public TechSupportImageAdapter(Context context, ArrayList<MImage> arrayList) {
        // Zero is passed as the layout since getView inflates the image row layout itself.
        super(context, 0, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the load listener can toggle this row's progress bar.
        final ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_tech_support_image_list_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewImageName = (TextView) rowView.findViewById(R.id.tech_support_image_list_item_title);
            FontHelper.setFont(holder.mTextViewImageName, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mTextViewImageSize = (TextView) rowView.findViewById(R.id.tech_support_image_list_item_file_size);
            FontHelper.setFont(holder.mTextViewImageSize, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mImageViewImageThumbnail = (ImageView) rowView.findViewById(R.id.tech_support_image_list_item_thumb);
            holder.mProgressBar = (CircularProgressBar) rowView.findViewById(R.id.activity_tech_support_progress_bar);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.mTextViewImageName.setText(getItem(position).getTitle());
        // show the progress bar while the thumbnail is loading
        ImageLoader.getInstance().displayImage(getItem(position).getThumbUrl(), holder.mImageViewImageThumbnail, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                holder.mProgressBar.setVisibility(View.VISIBLE);
            }

            // Every outcome other than the start hides the bar, so it does not stay visible once
            // loading has ended.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                holder.mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                holder.mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                holder.mProgressBar.setVisibility(View.GONE);
            }
        });
        // The size is shown as returned with " KB" appended, so a size of 2048 reads "2048 KB"
        // without conversion.
        holder.mTextViewImageSize.setText(getItem(position).getFileSize() + " KB");
        return rowView;
    }

    /**
     * Holds the views of one image row, including the progress bar the listener changes.
     */
    static class ViewHolder {
        private TextView mTextViewImageName;
        private CircularProgressBar mProgressBar;
        private ImageView mImageViewImageThumbnail;
        private TextView mTextViewImageSize;
    }
}
