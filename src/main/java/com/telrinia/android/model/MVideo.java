/*
 * Adds a video id, its thumbnail URL and an int duration to a tech support asset. The parcel
 * carries sequence, title and URL from the parents, then these three fields in that order.
 */
package com.telrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MVideo extends TechSupportModel {

    /**
     * The Parcelable machinery looks up this CREATOR by name to rebuild an MVideo from a parcel.
     */
    public static final Parcelable.Creator<MVideo> CREATOR
            = new Parcelable.Creator<MVideo>() {
        @Override
        public MVideo createFromParcel(Parcel in) {
            return new MVideo(in);
        }

        @Override
        public MVideo[] newArray(int size) {
            return new MVideo[size];
        }
    };
    private String mVideoId;
    private String mVideoThumbUrl;
    private int mDuration;

    public MVideo() {
    }

    /**
     * Mirrors writeToParcel field for field: two strings, then the int. Reordering only one side
     * makes every later read land on the wrong field.
     */
    private MVideo(Parcel in) {
        super(in);
        mVideoId = in.readString();
        mVideoThumbUrl = in.readString();
        mDuration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mVideoId);
        dest.writeString(mVideoThumbUrl);
        dest.writeInt(mDuration);
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public String getVideoThumbUrl() {
        return mVideoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        mVideoThumbUrl = videoThumbUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}
