package com.telrinia.android.model;

/**
 * What the sign-up form sends: name, phone with its country code, e-mail and country id.
 */
public class SignUpModel {

    private String mName;
    private String mPhone;
    private String mEmail;
    private int mCountryId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int countryId) {
        mCountryId = countryId;
    }
}
