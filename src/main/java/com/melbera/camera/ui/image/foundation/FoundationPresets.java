/*
 * Builds the foundation presets shown to the user as five FoundationOverlay items, each with
 * resource id -1, a translucent overlay color, a blend mode and a base color.
 */
package com.melbera.camera.ui.image.foundation;

import android.graphics.Color;

import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.ui.image.lip.OverlyingMode;

import java.util.ArrayList;

public class FoundationPresets {
    public static ArrayList<MakeupItem> getPresets(){
        ArrayList<MakeupItem> items = new ArrayList<>();

        // Overlay colors use the eight-digit #AARRGGBB form, so they carry their own alpha; base
        // colors use six digits, which parseColor makes fully opaque.
        items.add(new FoundationOverlay(-1,
                Color.parseColor("#4dfff3f3"),
                OverlyingMode.LUMINOSITY,
                Color.parseColor("#fff5f2"))
        );
        items.add(new FoundationOverlay(-1,
                Color.parseColor("#26ffbdbd"),
                OverlyingMode.LUMINOSITY,
                Color.parseColor("#ffe9e1"))
        );


        // The first two presets blend with LUMINOSITY and the remaining three with SOFT_LIGHT.
        items.add(new FoundationOverlay(-1,
                Color.parseColor("#33805337"),
                OverlyingMode.SOFT_LIGHT,
                Color.parseColor("#f4cab7"))
        );

        items.add(new FoundationOverlay(-1,
                Color.parseColor("#33603f2b"),
                OverlyingMode.SOFT_LIGHT,
                Color.parseColor("#fff2d5"))
        );

        items.add(new FoundationOverlay(-1,
                Color.parseColor("#66603f2b"),
                OverlyingMode.SOFT_LIGHT,
                Color.parseColor("#efb99b"))
        );

        // A new list is built on every call, so a caller may change it without affecting later
        // calls.
        return items;
    }
}
