/*
 * Holds a product model's id, name, thumbnail URL, text content, image URL and background colour
 * int, and carries them through Android Parcels after BaseModel's state. Every field has a getter
 * and setter, and reading and writing rely on one shared field order.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductModel extends BaseModel {

    /**
     * Static CREATOR that Android uses to rebuild instances; it calls the private constructor or
     * makes an empty array of the requested size.
     */
    public static final Parcelable.Creator<ProductModel> CREATOR
            = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    private String mModelId;
    private String mModelName;
    private String mThumbnailUrl;
    private String mTextualContent;
    private String mImageUrl;
    /**
     * Stays 0 until set, both on a new object and when no colour was assigned before writing.
     */
    private int mBackgroundColor;

    public ProductModel() {
    }

    /**
     * Superclass state is read first, then five strings and the int, mirroring writeToParcel;
     * adding a field means appending it at the same spot in both methods.
     */
    private ProductModel(Parcel in) {
        super(in);
        mModelId = in.readString();
        mModelName = in.readString();
        mThumbnailUrl = in.readString();
        mTextualContent = in.readString();
        mImageUrl = in.readString();
        mBackgroundColor = in.readInt();
    }

    public String getModelId() {
        return mModelId;
    }

    public void setModelId(String modelId) {
        mModelId = modelId;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public String getTextualContent() {
        return mTextualContent;
    }

    public void setTextualContent(String textualContent) {
        mTextualContent = textualContent;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the base state first keeps the positions that the private constructor expects.
        super.writeToParcel(dest, flags);
        dest.writeString(mModelId);
        dest.writeString(mModelName);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mTextualContent);
        dest.writeString(mImageUrl);
        dest.writeInt(mBackgroundColor);
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }
}
