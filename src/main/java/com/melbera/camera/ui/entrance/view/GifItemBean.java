/*
 * Entrance item that carries a GIF search query and its TenorResult list, and can be written to
 * and read from a Parcel.
 */
package com.melbera.camera.ui.entrance.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbera.camera.gif.bean.TenorResult;

import java.util.List;

public class GifItemBean implements EntranceItem, Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them, list first and then query; changing one
     * order without the other corrupts the parcel.
     */
    protected GifItemBean(Parcel in) {
        tenorResults = in.createTypedArrayList(TenorResult.CREATOR);
        query = in.readString();
    }

    @Override
    public int getType() {
        return 9;
    }

    public GifItemBean(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    private String query;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tenorResults);
        dest.writeString(query);
    }

    /**
     * Returns the results list, which is null for a bean built from a query until setTenorResults
     * is called.
     */
    @Override
    public Object get() {
        return getTenorResults();
    }


    public static final Creator<GifItemBean> CREATOR = new Creator<GifItemBean>() {
        @Override
        public GifItemBean createFromParcel(Parcel in) {
            return new GifItemBean(in);
        }

        @Override
        public GifItemBean[] newArray(int size) {
            return new GifItemBean[size];
        }
    };

    public List<TenorResult> getTenorResults() {
        return tenorResults;
    }

    public void setTenorResults(List<TenorResult> tenorResults) {
        this.tenorResults = tenorResults;
    }

    private List<TenorResult> tenorResults;

}
