/*
 * Sets the app's typefaces and visibility on groups of views given as varargs, so one call can
 * style a whole screen or dialog. Each public helper passes a fixed typeface or visibility to one
 * of two private loops, and both loops skip null entries. applyDialogStyle looks up the parts of
 * an AlertDialog and hands them to the same helpers.
 */
package com.melbera.camera.util;

import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

/**
 * The app's typefaces and small helpers for groups of text views. Null views are skipped.
 */
public final class TextUtil {
    /** The regular face of the app's texts. */
    public static final Typeface typeface = Typeface.DEFAULT;
    /**
     * Looked up by font family name once, when the class loads; the family must exist on the
     * device for a medium weight to appear.
     */
    private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    private TextUtil() {
    }

    public static void applyTypeface(TextView... views) {
        setTypeface(typeface, views);
    }

    public static void applyMediumTypeface(TextView... views) {
        setTypeface(MEDIUM, views);
    }

    /** Titles are bold. */
    public static void applyTitleStyle(TextView... views) {
        setTypeface(Typeface.DEFAULT_BOLD, views);
    }

    /** The app's face on a shown dialog's title, message and buttons. */
    public static void applyDialogStyle(AlertDialog dialog) {
        // The title view belongs to the appcompat dialog layout; when it is absent or not a
        // TextView, the title is left as it is.
        View title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        if (title instanceof TextView) {
            applyTitleStyle((TextView) title);
        }
        View message = dialog.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            applyTypeface((TextView) message);
        }
        // getButton can return null for a dialog that is not yet built; setTypeface's null check
        // skips such buttons.
        applyMediumTypeface(dialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    public static void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void show(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    /**
     * Styles each view in turn, so a caller may pass views that were not found.
     */
    private static void setTypeface(Typeface face, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(face);
            }
        }
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
