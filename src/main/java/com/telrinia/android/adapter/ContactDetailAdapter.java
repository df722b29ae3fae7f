/*
 * Lists contacts with a name and, when present, a phone number and a Skype ID, each in its own
 * tappable block. Blocks with an empty value are hidden, so only filled ones can be tapped.
 * Tapping the phone block opens the dialer with the number filled in. Tapping the Skype block
 * opens Skype's main activity with a skype: URI when the Skype package is installed, and the store
 * page for it otherwise. A missing handler in either case ends in a toast. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.telrinia.android.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrinia.android.R;
import com.telrinia.android.model.ContactDetailModel;
import com.telrinia.android.utils.FontHelper;

import java.util.ArrayList;

public class ContactDetailAdapter extends ArrayAdapter<ContactDetailModel> {

    /**
     * Resource id 0 is never inflated, because getView builds each row from its own layout.
     */
    public ContactDetailAdapter(Context context, ArrayList<ContactDetailModel> contactModel) {
        super(context, 0, contactModel);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        if (null == rowView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.dialog_contact_detail_list_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewPersonName = (TextView) rowView.findViewById(R.id.dialog_contact_detail_user_name);
            // Fonts are applied only at inflation, since a recycled row keeps the typefaces set
            // here.
            FontHelper.setFont(holder.mTextViewPersonName, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mTextViewUserPhoneNumber = (TextView) rowView.findViewById(R.id.dialog_contact_detail_phone_number);
            FontHelper.setFont(holder.mTextViewUserPhoneNumber, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mTextViewUserSkypeId = (TextView) rowView.findViewById(R.id.dialog_contact_detail_skype_id);
            FontHelper.setFont(holder.mTextViewUserSkypeId, FontHelper.Font.ROBOTO_CONDENSED);
            holder.mLinearLayoutPhone = (LinearLayout) rowView.findViewById(R.id.layout_dialog_contact_phone_number);
            holder.mLinearLayoutSkype = (LinearLayout) rowView.findViewById(R.id.layout_dialog_contact_skype);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.mTextViewPersonName.setText(getItem(position).getUserName());
        // An empty phone number hides its block. Visibility is set in both branches because a
        // recycled row may carry the state of another contact.
        if (getItem(position).getUserPhoneNumber().equalsIgnoreCase("")) {
            holder.mLinearLayoutPhone.setVisibility(View.GONE);
        } else {
            holder.mLinearLayoutPhone.setVisibility(View.VISIBLE);
            holder.mTextViewUserPhoneNumber.setText(getItem(position).getUserPhoneNumber());
        }
        if (getItem(position).getUserSkypeId().equalsIgnoreCase("")) {
            holder.mLinearLayoutSkype.setVisibility(View.GONE);
        } else {
            holder.mLinearLayoutSkype.setVisibility(View.VISIBLE);
            holder.mTextViewUserSkypeId.setText(getItem(position).getUserSkypeId());
        }
        // Listeners are set on every bind so that a recycled row dials the number of its current
        // item.
        holder.mLinearLayoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getItem(position).getUserPhoneNumber()));
                // A device without a dialer, such as a Wi-Fi-only tablet, gets a toast instead.
                try {
                    getContext().startActivity(callIntent);
                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(getContext(), R.string.adapter_contact_no_dialer_message, Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.mLinearLayoutSkype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch covers both branches: a Skype package without the named activity, and
                // a device with no app for market: links.
                try {
                    if (isSkypeInstalled()) {
                        Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
                        skypeIntent.setClassName("com.skype.raider", "com.skype.raider.Main");
                        skypeIntent.setData(Uri.parse("skype:" + getItem(position).getUserSkypeId()));
                        getContext().startActivity(skypeIntent);
                    } else {
                        openGooglePlayToDownloadSkype();
                    }
                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(getContext(), "Skype not installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        return rowView;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, which is the only
     * way this returns false.
     */
    private boolean isSkypeInstalled() {
        String appPackageName = "com.skype.raider";
        PackageManager manager = getContext().getPackageManager();
        boolean skypeInstalled = false;
        try {
            manager.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            skypeInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            skypeInstalled = false;
        }
        return skypeInstalled;
    }

    /**
     * Called inside the caller's try block, so a missing store app ends in that caller's toast.
     */
    private void openGooglePlayToDownloadSkype() {
        String appPackageName = "com.skype.raider";
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated.
     */
    static class ViewHolder {
        private TextView mTextViewPersonName;
        private TextView mTextViewUserPhoneNumber;
        private TextView mTextViewUserSkypeId;
        private LinearLayout mLinearLayoutPhone;
        private LinearLayout mLinearLayoutSkype;
    }
}
