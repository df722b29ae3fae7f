/*
 * Holds the sequence number that the Parcelable models share and orders them by it, ascending.
 * Subclasses call this class's Parcel constructor and writeToParcel first, so the sequence int is
 * always the first field in the parcel.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base of the listed models. Lists of them sort by sequence.
 */
public abstract class BaseModel implements Parcelable, Comparable<BaseModel> {

    private int mSequence;

    public BaseModel() {
    }

    protected BaseModel(Parcel in) {
        mSequence = in.readInt();
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    @Override
    public int compareTo(BaseModel another) {
        // Compares instead of subtracting, so extreme values cannot overflow. For example, 3
        // against 7 gives -1 and 7 against 3 gives 1.
        return mSequence < another.mSequence ? -1 : (mSequence == another.mSequence ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSequence);
    }
}
