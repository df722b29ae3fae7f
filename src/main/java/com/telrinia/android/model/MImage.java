/*
 * Adds an image's thumbnail URL and int file size to a tech support asset. They are parcelled
 * after the parents' fields, in the order sequence, title, URL, thumbnail URL, file size.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MImage extends TechSupportModel {

    public static final Parcelable.Creator<MImage> CREATOR
            = new Parcelable.Creator<MImage>() {
        @Override
        public MImage createFromParcel(Parcel in) {
            return new MImage(in);
        }

        @Override
        public MImage[] newArray(int size) {
            return new MImage[size];
        }
    };
    private String mThumbUrl;
    private int mFileSize;

    public MImage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. super(in) consumes sequence, title and URL
     * before the thumbnail URL and size.
     */
    private MImage(Parcel in) {
        super(in);
        mThumbUrl = in.readString();
        mFileSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mThumbUrl);
        dest.writeInt(mFileSize);
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }
}
