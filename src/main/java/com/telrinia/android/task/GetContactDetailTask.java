/*
 * Fetches the contact people for one country and turns the response into a sorted list of
 * ContactDetailModel entries. The request path joins the stored product id, the country id given
 * to the constructor and the lowercased language name, each followed by the endpoint's separator.
 * doInBackground fills mContactList, and callers read it through getContacts once the task has
 * run. The returned string is null unless the server reported a failure.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.model.ContactDetailModel;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContactDetailTask extends BackgroundTask<String> {

    private static final String CONTACT_DETAILS = "contact_details";
    private static final String USER_SEQUENCE = "sequence";
    private static final String USER_FIRST_NAME = "fname";
    private static final String USER_LAST_NAME = "lname";
    private static final String USER_PHONE_NUMBER = "phone_no";
    private static final String USER_SKYPE = "skype_name";
    /**
     * Country id given to the constructor; it becomes the second path segment.
     */
    private int mCountryId;
    /**
     * Built up by doInBackground and returned as is by getContacts, so it is empty until the task
     * has run.
     */
    private ArrayList<ContactDetailModel> mContactList = new ArrayList<ContactDetailModel>();

    public GetContactDetailTask(Context context, int id) {
        super(context);
        mCountryId = id;
    }

    @Override
    protected String doInBackground(String... params) {
        // The language enum name is lowercased, so a constant named EN becomes the segment en.
        ServerResponse serverResponse = HttpManager.getInstance(mContext).getNoCache(Url.CONTACT_DETAILS.getUrl() + DefaultPreferenceManager.get(mContext).getProductId() + Url.CONTACT_DETAILS.getSeparator() + mCountryId + Url.CONTACT_DETAILS.getSeparator() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.CONTACT_DETAILS.getSeparator(), Url.CONTACT_DETAILS.getAccessToken(mContext));
        String errorMessage = null;
        if (serverResponse.isSuccess()) {
            try {
                JSONObject contactDetailJSON = new JSONObject(serverResponse.getContent()).getJSONObject(CONTACT_DETAILS);
                Iterator<?> keys = contactDetailJSON.keys();
                while (keys.hasNext()) {
                    ContactDetailModel contactDetailModel = new ContactDetailModel();
                    JSONObject contact = contactDetailJSON.getJSONObject(String.valueOf(keys.next()));
                    contactDetailModel.setSequence(contact.getInt(USER_SEQUENCE));
                    // First and last name are joined with one space, so fname Ana and lname Ruiz
                    // give "Ana Ruiz".
                    contactDetailModel.setUserName(contact.getString(USER_FIRST_NAME) + " " + contact.getString(USER_LAST_NAME));
                    contactDetailModel.setUserPhoneNumber(contact.getString(USER_PHONE_NUMBER));
                    contactDetailModel.setUserSkypeId(contact.getString(USER_SKYPE));
                    mContactList.add(contactDetailModel);
                }
                // The keys come in whatever order the JSON object yields, so the list is put into
                // the natural ordering that ContactDetailModel defines.
                Collections.sort(mContactList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errorMessage = serverResponse.getMessage();
        }
        return errorMessage;
    }

    public ArrayList<ContactDetailModel> getContacts() {
        return mContactList;
    }

}
