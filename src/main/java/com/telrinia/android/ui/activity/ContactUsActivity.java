/*
 * Lists contact details passed in by the caller: onCreate reads a parcelable list from the
 * launching intent and binds it to the list view through ContactDetailAdapter. The title, layout
 * and progress bar id are fixed and reported to the base class, and the screen has no drawer.
 */
package com.telrinia.android.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.telrinia.android.R;
import com.telrinia.android.adapter.ContactDetailAdapter;
import com.telrinia.android.model.ContactDetailModel;

import java.util.ArrayList;

public class ContactUsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = (ListView) findViewById(R.id.activity_contact_us_list_view);
        ArrayList<ContactDetailModel> contactDetailList;
        // The list is read only when an intent exists; without one the list view gets no adapter
        // and stays empty.
        if (getIntent() != null) {
            // The "contactArrayList" key must match the one the launching code used when it put
            // the list.
            contactDetailList = getIntent().getParcelableArrayListExtra("contactArrayList");
            ContactDetailAdapter contactDetailAdapter = new ContactDetailAdapter(this, contactDetailList);
            listView.setAdapter(contactDetailAdapter);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.fragment_technical_support_contact_us_title);
    }

    @Override
    protected boolean hasDrawer() {
        return false;
    }

    @Override
    protected int getActionBarProgressBar() {
        // Progress bar id reported to the base class.
        return R.id.progress_bar_contact_detail;
    }


}
