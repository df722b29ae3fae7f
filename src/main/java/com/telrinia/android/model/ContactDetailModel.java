/*
 * Carries a contact's name, phone number and Skype id through a Parcel, after the sequence that
 * BaseModel writes. writeToParcel and the private Parcel constructor must keep one field order:
 * sequence, name, phone, Skype id. Changing the order on only one side misaligns every later read.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDetailModel extends BaseModel {

    /**
     * Android's Parcelable machinery finds this static CREATOR by name to rebuild instances from a
     * parcel.
     */
    public static final Parcelable.Creator<ContactDetailModel> CREATOR
            = new Parcelable.Creator<ContactDetailModel>() {
        @Override
        public ContactDetailModel createFromParcel(Parcel in) {
            return new ContactDetailModel(in);
        }

        @Override
        public ContactDetailModel[] newArray(int size) {
            return new ContactDetailModel[size];
        }
    };
    private String mUserName;
    private String mUserPhoneNumber;
    private String mUserSkypeId;

    public ContactDetailModel() {
    }

    /**
     * Private, so only CREATOR rebuilds from a parcel. super(in) must come first to consume the
     * sequence int before the three strings are read.
     */
    private ContactDetailModel(Parcel in) {
        super(in);
        mUserName = in.readString();
        mUserPhoneNumber = in.readString();
        mUserSkypeId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUserName);
        dest.writeString(mUserPhoneNumber);
        dest.writeString(mUserSkypeId);
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserPhoneNumber() {
        return mUserPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        mUserPhoneNumber = userPhoneNumber;
    }

    public String getUserSkypeId() {
        return mUserSkypeId;
    }

    public void setUserSkypeId(String userSkypeId) {
        mUserSkypeId = userSkypeId;
    }
}
