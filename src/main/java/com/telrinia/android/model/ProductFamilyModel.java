/*
 * Holds a product family's id, name, image URL, details text, redirect app URL and an int
 * sequence, and moves them across Android Parcels after BaseModel's own state. The private
 * constructor and writeToParcel must walk the fields in the same order, because a Parcel keeps no
 * field names, only positions.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductFamilyModel extends BaseModel {

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel hands the Parcel
     * to the private constructor.
     */
    public static final Parcelable.Creator<ProductFamilyModel> CREATOR
            = new Parcelable.Creator<ProductFamilyModel>() {
        @Override
        public ProductFamilyModel createFromParcel(Parcel in) {
            return new ProductFamilyModel(in);
        }

        @Override
        public ProductFamilyModel[] newArray(int size) {
            return new ProductFamilyModel[size];
        }
    };
    private String mProductFamilyId;
    private String mProductFamilyName;
    private String mProductFamilyImageUrl;
    private String mProductFamilyDetails;
    private String mRedirectAppUrl;
    private int mSequence;

    public ProductFamilyModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: BaseModel first, then five strings, then
     * the int; a null string that was written comes back as null.
     */
    private ProductFamilyModel(Parcel in) {
        super(in);
        mProductFamilyId = in.readString();
        mProductFamilyName = in.readString();
        mProductFamilyImageUrl = in.readString();
        mProductFamilyDetails = in.readString();
        mRedirectAppUrl = in.readString();
        mSequence = in.readInt();
    }

    public String getName() {
        return mProductFamilyName;
    }

    public void setName(String productFamilyName) {
        mProductFamilyName = productFamilyName;
    }

    public String getImageUrl() {
        return mProductFamilyImageUrl;
    }

    public void setImageUrl(String productFamilyImageUrl) {
        mProductFamilyImageUrl = productFamilyImageUrl;
    }

    /**
     * Adds no flags of its own, since every added field is a string or an int.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If two writeString calls here were swapped, say id and name, a round trip would put the
        // name into mProductFamilyId and the id into mProductFamilyName.
        super.writeToParcel(dest, flags);
        dest.writeString(mProductFamilyId);
        dest.writeString(mProductFamilyName);
        dest.writeString(mProductFamilyImageUrl);
        dest.writeString(mProductFamilyDetails);
        dest.writeString(mRedirectAppUrl);
        dest.writeInt(mSequence);
    }

    public String getId() {
        return mProductFamilyId;
    }

    public void setId(String productFamilyId) {
        mProductFamilyId = productFamilyId;
    }

    public String getProductFamilyDetails() {
        return mProductFamilyDetails;
    }

    public void setDetails(String productFamilyDetails) {
        mProductFamilyDetails = productFamilyDetails;
    }

    public String getRedirectAppUrl() {
        return mRedirectAppUrl;
    }

    public void setRedirectAppUrl(String redirectAppUrl) {
        mRedirectAppUrl = redirectAppUrl;
    }
}
