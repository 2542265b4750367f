// Stand-in for the maker's utility library (com.ox.component): dp/sp conversion and screen size.
package com.ox.component.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ox.component.AppContextHolder;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /** Uses the application Context set in AppContextHolder. */
    public static int dpToPx(float dp) {
        return dpToPx(AppContextHolder.getAppContext(), dp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f);
    }

    public static int spToPx(float sp) {
        return spToPx(AppContextHolder.getAppContext(), sp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(AppContextHolder.getAppContext());
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(AppContextHolder.getAppContext());
    }
}
