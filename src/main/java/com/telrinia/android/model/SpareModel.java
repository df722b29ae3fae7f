/*
 * Adds a spare model id and name to BaseModel and passes both through Parcels right after the
 * superclass fields, with plain getters and setters.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpareModel extends BaseModel {

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SpareModel> CREATOR
            = new Parcelable.Creator<SpareModel>() {
        @Override
        public SpareModel createFromParcel(Parcel in) {
            return new SpareModel(in);
        }

        @Override
        public SpareModel[] newArray(int size) {
            return new SpareModel[size];
        }
    };
    private String mSpareModelId;
    private String mSpareModelName;

    public SpareModel() {
    }

    /**
     * The two reads follow writeToParcel's order, id then name; reversing either side alone would
     * swap the two values after a round trip.
     */
    private SpareModel(Parcel parcel) {
        super(parcel);
        mSpareModelId = parcel.readString();
        mSpareModelName = parcel.readString();
    }

    public String getSpareModelId() {
        return mSpareModelId;
    }

    public void setSpareModelId(String spareModelId) {
        mSpareModelId = spareModelId;
    }

    public String getSpareModelName() {
        return mSpareModelName;
    }

    public void setSpareModelName(String spareModelName) {
        mSpareModelName = spareModelName;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Base fields go first, so the private constructor's super(parcel) finds them at the start.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mSpareModelId);
        dest.writeString(mSpareModelName);
    }
}
