/*
 * Extends TechSupportModel with a float file size and carries it through Parcels after the
 * superclass fields, with a plain getter and setter.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MDocument extends TechSupportModel {

    public static final Parcelable.Creator<MDocument> CREATOR
            = new Parcelable.Creator<MDocument>() {
        @Override
        public MDocument createFromParcel(Parcel in) {
            return new MDocument(in);
        }

        @Override
        public MDocument[] newArray(int size) {
            return new MDocument[size];
        }
    };
    /**
     * Stays 0.0 until setFileSize is called.
     */
    private float mFileSize;

    public MDocument() {
    }

    /**
     * super(in) must run first because the float sits after everything TechSupportModel writes.
     */
    private MDocument(Parcel in) {
        super(in);
        mFileSize = in.readFloat();
    }

    /**
     * Adds no flags of its own, since a float holds no file descriptor.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mFileSize);
    }

    public float getFileSize() {
        return mFileSize;
    }

    public void setFileSize(float fileSize) {
        mFileSize = fileSize;
    }
}
