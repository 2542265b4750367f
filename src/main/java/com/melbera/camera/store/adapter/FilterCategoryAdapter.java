/*
 * Lists filter categories in the same row layout as the other local items, with a name, an icon
 * and a delete button for each entry of the list set at construction or by setFilters. An icon
 * with a non-zero resource id is set directly. Otherwise the icon URL is written to the image
 * view's tag and loaded by loadIcon, which makes up to three attempts and applies a bitmap only
 * while that tag still holds the same URL. Delete taps hand the bound filter to the listener.
 */
package com.melbera.camera.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ox.component.log.Logger;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.imageloader.SketchImageLoader;
import com.melbera.camera.store.activity.MyFilterActivity;
import com.melbera.camera.store.view.item.StoreItem;
import com.melbera.camera.ui.collage.ShapeImageView;
import com.melbera.camera.util.TextUtil;

import java.util.List;

public class FilterCategoryAdapter extends ArrayAdapter<FilterCategoryBean> {

    private static final String TAG = StoreItem.class.getName();
    /**
     * List read by getCount and getView. setFilters replaces it, and null counts as empty.
     */
    List<FilterCategoryBean> filters;
    private MyFilterActivity.OnDeleteListener listener;
    private Context context;
    private LayoutInflater inflater;
    private boolean editable;

    public FilterCategoryAdapter(Context context, List<FilterCategoryBean> filters, MyFilterActivity.OnDeleteListener listener, boolean editable) {
        super(context, R.layout.filter_my_item, filters);
        this.filters = filters;
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.editable = editable;
    }

    /**
     * Replaces the list without copying it and notifies the attached views.
     */
    public void setFilters(List<FilterCategoryBean> filters) {
        this.filters = filters;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated with its subviews cached in a ViewHolder tag, and a recycled row
        // reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.filter_my_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.filter_local_item_name);
            holder.iconView = (ShapeImageView) convertView.findViewById(R.id.filter_local_item_filter);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.filter_local_item_delete);
            TextUtil.applyTypeface(holder.nameView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FilterCategoryBean filter = this.filters.get(position);
        holder.nameView.setText(filter.getName());

        //load icon
        int icon = filter.getIconResId();
        // A non-zero resource id takes priority over the URL. Clearing the tag makes any load
        // still pending for this view from an earlier bind get ignored when it completes.
        if ( icon!= 0) {
            holder.iconView.setTag(null);
            holder.iconView.setImageResource(icon);
        } else {
            // The tag is the key that onResourceReady compares against. The old drawable is
            // cleared so a recycled row shows nothing until the new icon arrives.
            holder.iconView.setTag(filter.getIconUrl());
            holder.iconView.setImageDrawable(null);
            loadIcon(filter.getIconUrl(), holder.iconView, 0);
        }
        holder.iconView.setShapeResouce(R.drawable.shape_image_view_bg_radius);
        // Rebound on every getView so the button reports the filter this row shows now. The button
        // stays visible for every row.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(filter);
                }
            }
        });
        return convertView;
    }

    /**
     * Loads url into iconView with retryCount failed attempts so far: calls with 0, 1 and 2 load,
     * and the call with 3 logs and returns.
     */
    private void loadIcon(final String url, final ShapeImageView iconView, final int retryCount) {
        if (iconView == null) {
            return;
        }
        if (retryCount >= 3) {
            Logger.e(TAG, "store item: load image faild tetry reach max value");
            return;
        }
        if (context == null) {
            return;
        }
        // No load is started for an activity that has already been destroyed.
        if (context instanceof Activity && ((Activity)context).isDestroyed()) {
            return;
        }
        SketchImageLoader.with(context).bitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Applies the bitmap only if the view still waits for this URL. A row rebound to
                // another filter, or to a resource icon, keeps its own icon.
                if (iconView != null && url != null && url.equals(iconView.getTag())) {
                    iconView.setShapeResouce(R.drawable.shape_image_view_bg_radius);
                    iconView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(final Drawable errorDrawable) {
                // The failed target is kept so that it can be cleared before the retry.
                final SimpleTarget<Bitmap> target = this;
                // The retry is posted and checks the context again, since the activity may be gone
                // by the time it runs.
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) {
                            return;
                        }
                        if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                            return;
                        }
                        // Errors from clearing are swallowed so the next attempt still runs.
                        try {
                            SketchImageLoader.with(context).clear(target);
                        } catch (Exception e) {
                        }
                        loadIcon(url, iconView, retryCount + 1);
                    }
                });

            }
        });
    }
    /**
     * Cached subviews of one row.
     */
    private class ViewHolder {

        private TextView nameView;
        private ShapeImageView iconView;
        private ImageView deleteButton;
    }
}
