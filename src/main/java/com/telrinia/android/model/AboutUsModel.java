/*
 * Plain holder for about text plus privacy and terms URLs, each a string with its own getter and
 * setter; nothing is checked, and every field starts null.
 */
package com.telrinia.android.model;

public class AboutUsModel {

    private String mContent;

    private String mPrivacyUrl;

    private String mTermsUrl;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getPrivacyUrl() {
        return mPrivacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        mPrivacyUrl = privacyUrl;
    }

    public String getTermsUrl() {
        return mTermsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        mTermsUrl = termsUrl;
    }
}
