/*
 * Shows a row of frame thumbnails, one per id in frameIds. getView inflates or reuses an item
 * view, binds the frame resource through frameProvider, outlines the item at selectedPosition and
 * sets the padding. getItem and getFrameDrawable both ask the provider for the drawable of the
 * frame id at a position. frameIds, frameProvider, padding and selectedPosition are not set by the
 * shown code; getCount reads frameIds.length, so frameIds must be assigned before the adapter is
 * used.
 */
package com.melbera.camera.ui.image.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.melbera.camera.R;
import com.melbera.camera.image.frame.FrameDrawableProvider;

public class PhotoFrameAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    /**
     * One shared field that each getView call overwrites; it holds the views of the row bound
     * last, not state for any one row.
     */
    ViewHolder holder;
    private int padding;
    private FrameDrawableProvider frameProvider;
    /**
     * Frame resource ids in display order; the array's length is the item count.
     */
    int[] frameIds;
    /**
     * Compared with each position in getView; only the equal position gets the outline.
     */
    private int selectedPosition;

    @Override
    public Object getItem(int position) {
        return getFrameDrawable(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photoframe_list_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photoframe);
            PhotoFrameBaseBgView bgView = (PhotoFrameBaseBgView) convertView.findViewById(R.id.item_base_bg);
            holder = new ViewHolder();
            holder.imageView = imageView;
            holder.bgView = bgView;
            // Storing the holder as the tag lets a recycled view skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled views move between rows, so the position tag tells later readers of the image
        // view which row it now shows.
        holder.imageView.setTag(position);
        int frameResId = getFrameId(position);
        frameProvider.bindFrame(holder.imageView, frameResId, position);

        // The colour is set again on every bind because a reused bgView may have come from any
        // row.
        if (selectedPosition == position) {
            holder.bgView.setShow(true);
            holder.bgView.setColor(getContext().getResources().getColor(R.color.accent_color));
        } else {
            holder.bgView.setShow(false);
        }

        // Every item gets left padding and only the last also gets right padding, so all gaps are
        // equal. With three items, positions 0 and 1 get (padding, 0, 0, 0) and position 2 gets
        // (padding, 0, padding, 0).
        if (position == getCount() - 1) {
            convertView.setPadding(padding, 0, padding, 0);
        } else {
            convertView.setPadding(padding, 0, 0, 0);
        }
        holder.imageView.requestLayout();

        return convertView;
    }

    public int getFrameId(int position) {
        // An empty array yields 0 for any position; otherwise a position outside the array throws.
        return frameIds.length != 0 ? frameIds[position] : 0;
    }

    @Override
    public int getCount() {
        return frameIds.length;
    }

    public Drawable getFrameDrawable(int position) {
        // Returns null when no provider is set.
        if (frameProvider != null)
            return frameProvider.getDrawable(getContext().getResources(), frameIds[position]);

        return null;
    }

    public void setFrameVisible(boolean visible) {
        if (frameProvider != null)
            frameProvider.setVisible(visible);
    }

    public class ViewHolder {
        ImageView imageView;
        PhotoFrameBaseBgView bgView;
    }


    protected PhotoFrameAdapter(Context context) {
        // The resource id passed is 0 because getView inflates its own layout.
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }
}
