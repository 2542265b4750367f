/*
 * Builds the fixed lip palette shown in the color strip: five swatches from drawable resources,
 * followed by parsed colors, each paired with an OverlyingMode. Every call makes a new list, and
 * its order sets the positions used for selection and for visibility reporting.
 */
package com.melbera.camera.ui.image.lip;

import android.graphics.Color;

import com.melbera.camera.R;
import com.melbera.camera.ui.makeup.item.MakeupItem;

import java.util.ArrayList;

public class LipColors {
    public static ArrayList<MakeupItem> createLipColors() {
        ArrayList<MakeupItem> items = new ArrayList<>();
        // Resource-based entries get color 0, so their clicks and shows are logged by resource id.
        items.add(new LipColor(R.drawable.lip_pink, OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(R.drawable.lip_red, OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(R.drawable.lip_orange, OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(R.drawable.lip_gold, OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(R.drawable.lip_gray, OverlyingMode.SOFT_LIGHT));
        // drawableId -1 sends the adapter down its tinted-background path instead of showing an
        // image.
        items.add(new LipColor(-1, Color.parseColor("#31190a"), OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(-1, Color.parseColor("#91441d"), OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(-1, Color.parseColor("#FB5559"), OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(-1, Color.parseColor("#FA4972"), OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(-1, Color.parseColor("#FB7985"), OverlyingMode.COLOR));

        // Eight-digit strings parse as #AARRGGBB with the alpha byte first; six-digit strings are
        // fully opaque.
        items.add(new LipColor(-1, Color.parseColor("#B2B84446"), OverlyingMode.MULTIPLY));
        items.add(new LipColor(-1, Color.parseColor("#f82587"), OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(-1, Color.parseColor("#B2b2316f"), OverlyingMode.MULTIPLY));
        items.add(new LipColor(-1, Color.parseColor("#3CECF8"), OverlyingMode.COLOR));
        items.add(new LipColor(-1, Color.parseColor("#b667ff"), OverlyingMode.COLOR));

        items.add(new LipColor(-1, Color.parseColor("#cc3affa0"), OverlyingMode.COLOR));
        items.add(new LipColor(-1, Color.parseColor("#ccff881e"), OverlyingMode.COLOR_BURN));
        items.add(new LipColor(-1, Color.parseColor("#893e20"), OverlyingMode.HUE));
        items.add(new LipColor(-1, Color.parseColor("#ccff4359"), OverlyingMode.COLOR_BURN));

        items.add(new LipColor(-1, Color.parseColor("#ffffff"), OverlyingMode.SOFT_LIGHT));
        items.add(new LipColor(-1, Color.parseColor("#4d591012"), OverlyingMode.COLOR));
        return items;
    }
}
