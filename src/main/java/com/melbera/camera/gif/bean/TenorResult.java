package com.melbera.camera.gif.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One GIF from the store server's gif list: its id, the full GIF url and a small preview url.
 */
public class TenorResult implements Parcelable {
    private String id;
    private String url;
    private String preview;

    public TenorResult(String id, String url, String preview) {
        this.id = id;
        this.url = url;
        this.preview = preview;
    }

    protected TenorResult(Parcel in) {
        id = in.readString();
        url = in.readString();
        preview = in.readString();
    }

    /**
     * Reads {"id", "url", "preview"}; a missing preview falls back to the url.
     */
    public static TenorResult fromJson(JSONObject json) {
        String url = json.optString("url");
        return new TenorResult(json.optString("id"), url, json.optString("preview", url));
    }

    public String getId() {
        return id;
    }

    public String getPreview() {
        return preview;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(preview);
    }

    public static final Creator<TenorResult> CREATOR = new Creator<TenorResult>() {
        @Override
        public TenorResult createFromParcel(Parcel in) {
            return new TenorResult(in);
        }

        @Override
        public TenorResult[] newArray(int size) {
            return new TenorResult[size];
        }
    };
}
