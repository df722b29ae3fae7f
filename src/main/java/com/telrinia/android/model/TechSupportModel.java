/*
 * Abstract base of MImage and MVideo, holding a title and URL that it parcels right after
 * BaseModel's sequence. Subclasses call super first on both read and write, so their own fields
 * follow in that same order.
 */
package com.telrinia.android.model;

import android.os.Parcel;

/**
 * A tech support asset: its title and URL.
 */
public abstract class TechSupportModel extends BaseModel {

    private String mTitle;
    private String mUrl;

    public TechSupportModel() {
    }

    protected TechSupportModel(Parcel in) {
        super(in);
        mTitle = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
