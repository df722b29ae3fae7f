/*
 * Reads the recipient addresses for a service-request email and splits them into a main list and a
 * CC list. It calls the same endpoint and path as GetEmailSendEnquiryTask but reads the
 * service_request section of the reply. doInBackground fills both lists and returns null on
 * success, or the response message otherwise. The getters expose those lists.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEmailServiceRequestTask extends BackgroundTask<String> {

    private static final String SERVICE_REQUEST = "service_request";
    private static final String EMAIL_ID = "email";
    private static final String IS_CC = "is_cc";
    private ArrayList<String> mEmailId = new ArrayList<String>();
    private ArrayList<String> mCCList = new ArrayList<String>();
    public GetEmailServiceRequestTask(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        ServerResponse serverResponse = HttpManager.getInstance(mContext).getNoCache(Url.EMAIL_ID.getUrl() + DefaultPreferenceManager.get(mContext).getProductId() + Url.EMAIL_ID.getSeparator() + DefaultPreferenceManager.get(mContext).getUserCountry() + Url.EMAIL_ID.getSeparator() + DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.EMAIL_ID.getSeparator(), Url.EMAIL_ID.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                // When the section is missing, optJSONObject gives null and the task reports
                // success with both lists empty.
                JSONObject serviceRequestJson = new JSONObject(serverResponse.getContent()).optJSONObject(SERVICE_REQUEST);
                if(serviceRequestJson != null) {
                Iterator<?> keys = serviceRequestJson.keys();
                while (keys.hasNext()){
                        String key = String.valueOf(keys.next());
                        JSONObject emailObj = serviceRequestJson.getJSONObject(key);
                        // An is_cc of exactly "0" puts the address in mEmailId; every other value
                        // puts it in mCCList.
                        if (emailObj.getString(IS_CC).equals("0")){
                            mEmailId.add(emailObj.getString(EMAIL_ID));
                        } else {
                            mCCList.add(emailObj.getString(EMAIL_ID));
                        }
                    }
                }
                // A JSONException jumps past this return to the response message, so a partly read
                // reply is not reported as success.
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return serverResponse.getMessage();
    }

    public ArrayList<String> getEmailServiceRequest(){
        return mEmailId;
    }

    public ArrayList<String> getCCListServiceRequest(){
        return mCCList;
    }

}
