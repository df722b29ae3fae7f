/*
 * Adds a variant name string to BaseModel, reached through getName and setName, and carries it
 * through Parcels after the superclass fields.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelVariant extends BaseModel {

    /**
     * Android calls this CREATOR to rebuild instances from a Parcel or to size an empty array.
     */
    public static final Parcelable.Creator<ModelVariant> CREATOR
            = new Parcelable.Creator<ModelVariant>() {
        @Override
        public ModelVariant createFromParcel(Parcel in) {
            return new ModelVariant(in);
        }

        @Override
        public ModelVariant[] newArray(int size) {
            return new ModelVariant[size];
        }
    };
    private String mVarName;

    public ModelVariant() {
    }

    /**
     * The name is read last, matching writeToParcel; a null name that was written comes back null.
     */
    private ModelVariant(Parcel parcel) {
        super(parcel);
        mVarName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mVarName);
    }

    public String getName() {
        return mVarName;
    }

    public void setName(String name) {
        mVarName = name;
    }
}
