/*
 * Binds a list of makeup swatches (drawable items, foundation overlays, lip colors and other
 * templets) into fixed-size color cells, highlights one selected position, and sends analytics
 * events through StatsReporter. Click events are armed by startTracking and fire the next time
 * getView binds that position. Visibility events use a window of visibleCount positions.
 * beginCollecting makes getView record each position it binds, and endCollecting reads their order
 * to tell the scroll direction, moves windowStart/windowEnd and reports the newly visible range.
 * The report methods pick the event from one item and cast every item in the range to that item's
 * type, so a list must hold a single kind of item.
 */
package com.melbera.camera.ui.image.hair;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.image.RoundImageView;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.stats.StatsReporter;
import com.melbera.camera.image.collage.templet.BaseTemplet;
import com.melbera.camera.image.collage.templet.DrawableItem;
import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.ui.image.brush.BlushColorItem;
import com.melbera.camera.ui.image.foundation.FoundationOverlay;
import com.melbera.camera.ui.image.lip.LipColor;

import java.util.ArrayList;
import java.util.List;

public class HairColorAdapter
        extends ArrayAdapter {

    private LayoutInflater mInflater;
    /**
     * Backing list read by getView, getCount and the report methods; a null list makes getCount
     * return 0 and getItemAt return null.
     */
    private ArrayList<MakeupItem> items;
    /**
     * Position drawn with the selected icon; it starts at 0, so the first swatch shows as selected
     * until told otherwise.
     */
    private int selectedPosition = 0;

    /**
     * Set by startTracking and cleared by getView once the click event for trackPosition has been
     * logged, so each armed click is logged at most once.
     */
    private boolean trackPending;
    private int trackPosition;

    /**
     * Cell size in pixels, taken from dimension resources; getView forces every cell to this size,
     * and itemWidth also decides how many cells visibleCount assumes fit on screen.
     */
    private final int itemWidth;
    private final int itemHeight;
    /**
     * While true, getView appends each foundation, lip or templet position it binds to
     * selectedPositions.
     */
    private boolean collecting;
    /**
     * Positions bound while collecting, in binding order; endCollecting reads the first two for
     * the direction and the last one for the new window edge.
     */
    private List<Integer> selectedPositions;

    /**
     * Number of whole cells that fit across the screen width, e.g. 1080 / 200 = 5; integer
     * division drops the partial cell.
     */
    private int visibleCount;
    /**
     * Inclusive bounds of the positions last counted as visible; endCollecting moves them, and
     * reportCurrentColors counts back from windowEnd.
     */
    private int windowStart;
    private int windowEnd;

    /**
     * Routes through getItemAt, so callers of the ArrayAdapter API get the same MakeupItem, or
     * null when there is no list.
     */
    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }


    /**
     * Stored as the row's tag so that recycled rows skip the findViewById lookups.
     */
    public class ColorViewHolder {
        RoundImageView colorView;
        ImageView selectBg;
    }


    /**
     * The context must be an Activity because the inflater is taken from it; resource 0 is passed
     * because getView inflates its own layout.
     */
    public HairColorAdapter(Context context, ArrayList<MakeupItem> items) {
        super(context, 0, items);

        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
        mInflater = ((Activity) context).getLayoutInflater();
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.edit_beauty_hair_item_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_beauty_hair_item_height);

        visibleCount = DisplayUtils.getScreenWidth() / itemWidth;
        selectedPositions = new ArrayList<>();

        // The window starts at 0 and ends at the last cell that fits, or at the last item when
        // there are fewer items; e.g. 3 items with visibleCount 5 gives 0..2, and an empty list
        // gives windowEnd -1.
        windowStart = 0;
        if (items.size() < visibleCount) {
            windowEnd = items.size() - 1;
        } else {
            windowEnd = visibleCount - 1;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder;
        // Only new rows are inflated and sized; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.hair_color_item,
                            parent, false);
            RoundImageView colorView = (RoundImageView) convertView.findViewById(R.id.color_view);

            // A fixed pixel size keeps each cell as wide as the width used to compute
            // visibleCount.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            convertView.setLayoutParams(params);

            ImageView selectBg = (ImageView) convertView.findViewById(R.id.hair_select_bg);
            holder = new ColorViewHolder();
            holder.colorView = colorView;
            holder.selectBg = selectBg;
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        // Branch order matters: LipColor extends BaseTemplet, so it must be tested before the
        // BaseTemplet branch, or lip swatches would be drawn and tracked as plain templets.
        MakeupItem item = items.get(position);
        if (item instanceof DrawableItem) {
            Drawable drawable = ((DrawableItem) item).getDrawable();
            holder.colorView.setImageDrawable(drawable);
        } else if (item instanceof FoundationOverlay) {
            FoundationOverlay overlay = (FoundationOverlay) item;
            Drawable drawable = AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.makeup_lip_item_src_color);
            // SRC_IN keeps the shape's alpha and fills it with the given color, so one shape
            // serves every solid swatch.
            drawable.setColorFilter(overlay.baseColor, PorterDuff.Mode.SRC_IN);
            holder.colorView.setBackground(drawable);
            // Logs the overlay color, not baseColor; Integer.toHexString drops leading zeros, so
            // 0xFF112233 becomes #ff112233 while 0x00112233 becomes #112233.
            if (trackPending && trackPosition == position) {
                StatsReporter.logEvent("page_makeup", "foundation_color_click", "#" + Integer.toHexString(overlay.getOverlayColor()));
                trackPending = false;
            }
            if (collecting) {
                selectedPositions.add(position);
            }
        } else if (item instanceof LipColor) {
            LipColor lipColor = (LipColor) item;
            // Each case sets both the image and the background, because a recycled row may still
            // hold the other kind of swatch.
            if (lipColor.getDrawableId() != -1) {
                holder.colorView.setImageResource(lipColor.getDrawableId());
                holder.colorView.setBackground(null);
            } else {
                Drawable drawable = AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.makeup_lip_item_src_color);
                drawable.setColorFilter(lipColor.color, PorterDuff.Mode.SRC_IN);
                holder.colorView.setBackground(drawable);
                holder.colorView.setImageBitmap(null);

            }
            if (trackPending && trackPosition == position) {
                // A color of 0 marks a resource-based LipColor, so its resource id is logged
                // instead of a hex color.
                if (lipColor.getColor() == 0) {
                    StatsReporter.logEvent("page_makeup", "lip_color_click", "blend resource id: " + lipColor.getResourceId());
                } else {
                    StatsReporter.logEvent("page_makeup", "lip_color_click", "#" + Integer.toHexString(lipColor.getColor()));
                }
                trackPending = false;
            }
            if (collecting) {
                selectedPositions.add(position);
            }
        } else if (item instanceof BaseTemplet) {
            BaseTemplet templet = (BaseTemplet) item;
            Drawable drawable = AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.makeup_lip_item_src_color);
            drawable.setColorFilter(templet.getColor(), PorterDuff.Mode.SRC_IN);
            holder.colorView.setBackground(drawable);
            // Only a BlushColorItem templet logs and clears the armed click in this branch.
            if (trackPending && trackPosition == position && templet instanceof BlushColorItem) {
                StatsReporter.logEvent("page_makeup", "blush_color_click", "#" + Integer.toHexString(((BlushColorItem) templet).getColor()));
                trackPending = false;
            }
            if (collecting) {
                selectedPositions.add(position);
            }
        }

        // Every bind resets the icon, so a recycled row that was once selected does not keep the
        // selected look.
        if (selectedPosition == position) {
            holder.selectBg.setImageResource(R.drawable.makeup_icon_color_selected);
        } else {
            holder.selectBg.setImageResource(R.drawable.makeup_icon_color);
        }
        return convertView;
    }

    /**
     * Reports the first min(size, visibleCount) swatches as shown, e.g. 5 of 12 items, or all 3 of
     * 3; item 0 decides the event, and every reported item is cast to its type.
     */
    public void reportInitialColors() {
        if(items == null || items.size() <= 0){
            return;
        }

        // If no cell fit at construction, the count is measured again and windowEnd is reset to
        // match.
        if (visibleCount == 0) {
            visibleCount = DisplayUtils.getScreenWidth() / itemWidth;
            windowEnd = Math.min(items.size(), visibleCount) - 1;
        }

        int itemCount = 0;
        if (items.size() > visibleCount) {
            itemCount = visibleCount;
        } else {
            itemCount = items.size();
        }

        // Only foundation, blush and lip lists are reported; any other item type logs nothing.
        if (items.get(0) instanceof FoundationOverlay) {
            for (int i = 0; i < itemCount; i++) {
                StatsReporter.logEvent("page_makeup", "foundation_color_show", "#" + Integer.toHexString(((FoundationOverlay) items.get(i)).getOverlayColor()));

            }
        }else if(items.get(0) instanceof BlushColorItem){
            for (int i = 0; i < itemCount; i++) {
                StatsReporter.logEvent("page_makeup", "blush_color_show", "#" + Integer.toHexString(((BlushColorItem) items.get(i)).getColor()));
            }
        }else if(items.get(0) instanceof LipColor){
            for (int i = 0; i < itemCount; i++) {
                LipColor lc = (LipColor)items.get(i);

                if (lc.getColor() == 0) {
                    StatsReporter.logEvent("page_makeup", "lip_color_show", "blend resource id: " + lc.getResourceId());
                } else {
                    StatsReporter.logEvent("page_makeup", "lip_color_show", "#" + Integer.toHexString(lc.getColor()));
                }

            }
        }
    }

    /**
     * Reports the visibleCount positions ending at windowEnd, e.g. windowEnd 7 with visibleCount 5
     * reports 3..7.
     */
    public void reportCurrentColors() {
        if (items == null || items.size() <= 0) {
            return;
        }

        if (visibleCount == 0) {
            return;
        }

        // A window near the start is clamped, e.g. windowEnd 2 gives start -2, which becomes 0, so
        // 0..2 is reported.
        int start = windowEnd + 1 - visibleCount;
        if (start < 0) {
            start = 0;
        }

        if (items.get(0) instanceof FoundationOverlay) {
            for (int i = start; i <= windowEnd; i++) {
                StatsReporter.logEvent("page_makeup", "foundation_color_show", "#" + Integer.toHexString(((FoundationOverlay) items.get(i)).getOverlayColor()));
            }
        }else if (items.get(0) instanceof BlushColorItem) {
            for (int i = start; i <= windowEnd; i++) {
                StatsReporter.logEvent("page_makeup", "blush_color_show", "#" + Integer.toHexString(((BlushColorItem) items.get(i)).getColor()));
            }
        }else if (items.get(0) instanceof LipColor) {
            for (int i = start; i <= windowEnd; i++) {
                LipColor lc = (LipColor)items.get(i);

                if (lc.getColor() == 0) {
                    StatsReporter.logEvent("page_makeup", "lip_color_show", "blend resource id: " + lc.getResourceId());
                } else {
                    StatsReporter.logEvent("page_makeup", "lip_color_show", "#" + Integer.toHexString(lc.getColor()));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public MakeupItem getItemAt(int index) {
        return items != null ? items.get(index) : null;
    }

    /**
     * Both selection setters redraw all rows, so the old and the new selected icons both update.
     */
    public void selectPosition(int selectedPosition, View view) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Arms click logging without redrawing; the event is sent when getView next binds this
     * position, so call this before selectPosition or setSelectedPosition triggers the redraw.
     */
    public void startTracking(int selectedPosition) {
        this.trackPending = true;
        this.trackPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Starts recording bound positions; pair it with endCollecting once the scroll has bound the
     * new cells.
     */
    public void beginCollecting() {
        collecting = true;
    }

    public void endCollecting() {
        collecting = false;

        // A list that fits on screen never scrolls, so there is no new range to report.
        if (items.size() <= 0 || items.size() <= visibleCount) {
            return;
        }

        if (selectedPositions.size() > 1) {
            // Ascending order means higher positions were bound last; e.g. with visibleCount 5,
            // collected 6,7,8 give window 4..8, while collected 1,2 give start -2, so 0..4 is
            // reported and windowStart becomes 0.
            if (selectedPositions.get(0) < selectedPositions.get(1)) {//向左滑动
                int end = selectedPositions.get(selectedPositions.size() - 1);
                int start = end + 1 - visibleCount;
                if (start >= 0) {
                    reportColorRange(start, end);
                } else {
                    reportColorRange(0, visibleCount - 1);
                    start = 0;
                }
                windowEnd = end;
                windowStart = start;
            } else {//向右滑动
                // The last bound position becomes windowStart, e.g. collected 3,2,1 with
                // visibleCount 5 give window 1..5; a range past the list end is dropped by
                // reportColorRange, but the window still moves.
                int start = selectedPositions.get(selectedPositions.size() - 1);
                int end = start + visibleCount - 1;
                reportColorRange(start, end);
                windowEnd = end;
                windowStart = start;
            }
        } else if (selectedPositions.size() == 1) {
            if (windowStart == 0) {
                windowStart = 1;
                windowEnd += 1;
                reportColorRange(windowStart, windowEnd);
            } else {
                if (windowEnd < selectedPositions.get(0)) {
                    windowStart += 1;
                    windowEnd = selectedPositions.get(0);
                    reportColorRange(windowStart, windowEnd);
                } else if (windowEnd > selectedPositions.get(0)) {
                    windowStart -= 1;
                    windowEnd -= 1;
                    reportColorRange(windowStart, windowEnd);
                }
            }
        }
        // Cleared so that the next collection pass starts empty.
        selectedPositions.clear();
    }

    /**
     * Logs show events for start..end inclusive, choosing the event by the type of the start item;
     * out-of-range bounds or a null item at either end drop the whole range.
     */
    private void reportColorRange(int start, int end) {
        if (items == null || items.size() == 0) {
            return;
        }

        if (start < 0 || end > items.size() - 1) {
            return;
        }

        if (items.get(start) == null || items.get(end) == null) {
            return;
        }

        if (items.get(start) instanceof FoundationOverlay) {
            for (int i = start; i <= end; i++) {
                StatsReporter.logEvent("page_makeup", "foundation_color_show", "#" + Integer.toHexString(((FoundationOverlay) items.get(i)).getOverlayColor()));

            }
        }else if(items.get(start) instanceof BlushColorItem){
            for (int i = start; i <= end; i++) {
                StatsReporter.logEvent("page_makeup", "blush_color_show", "#" + Integer.toHexString(((BlushColorItem) items.get(i)).getColor()));
            }
        }else if(items.get(start) instanceof LipColor){
            for (int i = start; i <= end; i++) {
                LipColor lc = (LipColor)items.get(i);

                if (lc.getColor() == 0) {
                    StatsReporter.logEvent("page_makeup", "lip_color_show", "blend resource id: " + lc.getResourceId());
                } else {
                    StatsReporter.logEvent("page_makeup", "lip_color_show", "#" + Integer.toHexString(lc.getColor()));
                }
            }
        }
    }
}
