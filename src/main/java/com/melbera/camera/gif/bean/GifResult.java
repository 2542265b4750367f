package com.melbera.camera.gif.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to one gif request. The query is the tag the caller passed with the request, so a caller
 * with several requests in flight can tell the answers apart.
 */
public class GifResult implements Parcelable {
    private String query;

    public GifResult(String query) {
        this.query = query;
    }

    protected GifResult(Parcel in) {
        query = in.readString();
    }

    public String getQuery() {
        return query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
    }

    public static final Creator<GifResult> CREATOR = new Creator<GifResult>() {
        @Override
        public GifResult createFromParcel(Parcel in) {
            return new GifResult(in);
        }

        @Override
        public GifResult[] newArray(int size) {
            return new GifResult[size];
        }
    };
}
