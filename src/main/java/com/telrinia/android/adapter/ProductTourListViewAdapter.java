/*
 * Lists products for the product tour, each row showing a title, a description and a thumbnail
 * fetched by the Universal Image Loader. While a thumbnail loads, a circular progress bar in the
 * row is shown, and the load listener hides it again when loading ends in any way. Rows are
 * recycled through a tag-held ViewHolder; text, background colour and image request are all
 * reapplied on each call so a reused row shows only its new product.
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
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.utils.FontHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * custom adapter for product tour list
 */
public class ProductTourListViewAdapter extends ArrayAdapter<ProductModel> {

    public ProductTourListViewAdapter(Context context, ArrayList<ProductModel> productArrayList) {
        // Zero is passed as the layout because getView inflates its own row layout and never uses
        // the superclass one.
        super(context, 0, productArrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the anonymous load listener below can reach this row's progress bar.
        final ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            /** Inflate our products list item layout */
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.layout_product_tour_list_item, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) rowView.findViewById(R.id.product_list_product_title_text_view);
            holder.description = (TextView) rowView.findViewById(R.id.fragment_product_tour_product_description_text_view);
            // The read-more view is only looked up and given the font; this adapter never sets its
            // text.
            holder.readMoreText = (TextView) rowView.findViewById(R.id.fragment_product_tour_list_item_read_more_text_view);
            FontHelper.setFont(holder.textViewTitle, FontHelper.Font.ROBOTO_CONDENSED);
            FontHelper.setFont(holder.description, FontHelper.Font.ROBOTO_CONDENSED);
            FontHelper.setFont(holder.readMoreText, FontHelper.Font.ROBOTO_CONDENSED);
            holder.imageView = (ImageView) rowView.findViewById(R.id.fragment_product_list_item_image_view);
            holder.mProgressBar = (CircularProgressBar) rowView.findViewById(R.id.activity_product_model_selector_progress_bar);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The product's background colour is set behind the thumbnail on every bind, so a recycled
        // row takes the new product's colour.
        holder.imageView.setBackgroundColor(getItem(position).getBackgroundColor());
        // show the progress bar while the thumbnail is loading
        ImageLoader.getInstance().displayImage(getItem(position).getThumbnailUrl(), holder.imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                holder.mProgressBar.setVisibility(View.VISIBLE);
            }

            // Failure, completion and cancellation all hide the bar, so it does not stay visible
            // once a load has ended, whatever the outcome.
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
        holder.textViewTitle.setText(getItem(position).getModelName());
        holder.description.setText(getItem(position).getTextualContent());
        return rowView;
    }

    /**
     * Holds every view of one tour row, including the progress bar the load listener toggles.
     */
    static class ViewHolder {
        public TextView description;
        public TextView textViewTitle;
        public TextView readMoreText;
        public ImageView imageView;
        public CircularProgressBar mProgressBar;
    }

}
