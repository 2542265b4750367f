/*
 * Supplies the preset colour palette as a list of colour templates. Each call builds a new
 * ArrayList of 36 ColorTemplet entries, all with id -1, in a fixed order made of a group of
 * twelve, another twelve, then two groups of six. The list is typed as MakeupItem, so
 * ColorTemplet, through BaseTemplet, must be assignable to MakeupItem for this to compile.
 */
package com.melbera.camera.ui.image.hair;

import android.graphics.Color;

import com.melbera.camera.ui.makeup.item.MakeupItem;

import java.util.ArrayList;

public class HairColors {


    /**
     * A new list is returned on each call, so a caller that adds, removes or reorders items
     * changes only its own copy.
     */
    public static ArrayList<MakeupItem> getPresetColors() {
        ArrayList<MakeupItem> list = new ArrayList<>();
        // Every preset has id -1, so the id cannot tell presets apart; callers must use the
        // position or the colour. A six-digit "#RRGGBB" string parses to a fully opaque colour.
        list.add(new ColorTemplet(-1, Color.parseColor("#FF0998")));
        list.add(new ColorTemplet(-1, Color.parseColor("#E91E63")));
        list.add(new ColorTemplet(-1, Color.parseColor("#FF2E50")));
        list.add(new ColorTemplet(-1, Color.parseColor("#F44336")));
        list.add(new ColorTemplet(-1, Color.parseColor("#FF692E")));
        list.add(new ColorTemplet(-1, Color.parseColor("#FF5722")));
        list.add(new ColorTemplet(-1, Color.parseColor("#541D30")));
        list.add(new ColorTemplet(-1, Color.parseColor("#4B39C9")));
        list.add(new ColorTemplet(-1, Color.parseColor("#9C27B0")));
        list.add(new ColorTemplet(-1, Color.parseColor("#EF6CF1")));
        list.add(new ColorTemplet(-1, Color.parseColor("#7E57C2")));
        list.add(new ColorTemplet(-1, Color.parseColor("#E1BEE7")));

        // The second group of twelve starts here.
        list.add(new ColorTemplet(-1, Color.parseColor("#3F51B5")));
        list.add(new ColorTemplet(-1, Color.parseColor("#2196F3")));
        list.add(new ColorTemplet(-1, Color.parseColor("#03A9F4")));
        list.add(new ColorTemplet(-1, Color.parseColor("#00BCD4")));
        list.add(new ColorTemplet(-1, Color.parseColor("#80DEEA")));
        list.add(new ColorTemplet(-1, Color.parseColor("#00F4FF")));
        list.add(new ColorTemplet(-1, Color.parseColor("#009EA5")));
        list.add(new ColorTemplet(-1, Color.parseColor("#2EA338")));
        list.add(new ColorTemplet(-1, Color.parseColor("#00E676")));
        list.add(new ColorTemplet(-1, Color.parseColor("#69F0AE")));
        list.add(new ColorTemplet(-1, Color.parseColor("#76FF03")));
        list.add(new ColorTemplet(-1, Color.parseColor("#C6FF00")));

        // A group of six starts here.
        list.add(new ColorTemplet(-1, Color.parseColor("#FFFF00")));
        list.add(new ColorTemplet(-1, Color.parseColor("#FFF356")));
        list.add(new ColorTemplet(-1, Color.parseColor("#FFC107")));
        list.add(new ColorTemplet(-1, Color.parseColor("#FFAB00")));
        list.add(new ColorTemplet(-1, Color.parseColor("#FF9800")));
        list.add(new ColorTemplet(-1, Color.parseColor("#ABA4B0")));

        // The last group of six starts here; its final entry is the last preset.
        list.add(new ColorTemplet(-1, Color.parseColor("#607D8B")));
        list.add(new ColorTemplet(-1, Color.parseColor("#99B3C0")));
        list.add(new ColorTemplet(-1, Color.parseColor("#CDE6F5")));
        list.add(new ColorTemplet(-1, Color.parseColor("#9EAF9D")));
        list.add(new ColorTemplet(-1, Color.parseColor("#BBC0B1")));
        list.add(new ColorTemplet(-1, Color.parseColor("#0B0000")));
        return list;
    }
}
