/*
 * Lists background categories as rows with a name, an icon and a delete button, bound from the
 * list given to the constructor or to setCategories. getView picks how to fill the icon from the
 * category's type code. Type 4 loads a bitmap from the local icon path through loadIcon, type 3
 * paints a one-pixel bitmap in the category's color, and type 2 sets a drawable resource. loadIcon
 * works asynchronously and makes up to three attempts. It applies a bitmap only if a tag written
 * in getView still names the same path, so a recycled row never shows an icon requested for an
 * earlier category.
 */
package com.melbera.camera.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.melbera.camera.db.BackgroundCategoryBean;
import com.melbera.camera.imageloader.SketchImageLoader;
import com.melbera.camera.store.activity.MyBackgroundActivity;
import com.melbera.camera.store.view.item.StoreItem;
import com.melbera.camera.ui.collage.ShapeImageView;
import com.melbera.camera.util.TextUtil;

import java.util.List;

public class BackgroundCategoryAdapter extends ArrayAdapter<BackgroundCategoryBean> {

    private static final String TAG = StoreItem.class.getName();
    /**
     * Backing list that getCount and getView read. setCategories replaces it without copying, and
     * a null list counts as empty.
     */
    List<BackgroundCategoryBean> categories;
    private MyBackgroundActivity.OnDeleteListener listener;
    private Context context;
    private LayoutInflater inflater;

    public BackgroundCategoryAdapter(Context context, List<BackgroundCategoryBean> categories, MyBackgroundActivity.OnDeleteListener listener) {
        super(context, R.layout.filter_my_item, categories);
        this.categories = categories;
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new list and notifies attached views. getCount and getView read only this field,
     * so the new entries show on the next layout pass.
     */
    public void setCategories(List<BackgroundCategoryBean> categories) {
        this.categories = categories;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled. A new row is inflated and its subviews are cached in a ViewHolder
        // stored as the row's tag, and a reused row gets that holder back from the tag.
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
        final BackgroundCategoryBean  category = this.categories.get(position);
        holder.nameView.setText(category.getName());
        // Clears the old image first so a reused row does not keep showing the icon of the
        // category it displayed before.
        holder.iconView.setImageBitmap(null);
        // Records the local path this row now waits for. Only type 4 sets a path; for any other
        // type the tag is null, so a load still pending for this view from an earlier bind is
        // dropped when it finishes.
        holder.iconView.setTag(R.id.filter_local_item_filter, category.getType() == 4 ? category.getLocalIconPath() : null);
        //load icon
        if (category.getType() == 4) {
            loadIcon(category.getLocalIconPath(), holder.iconView, 0);
        } else if (category.getType() == 3){
            // A 1x1 bitmap filled with the category color becomes the row's icon.
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(category.getColor());
            holder.iconView.setImageBitmap(bitmap);
        } else if (category.getType() == 2) {
            holder.iconView.setImageResource(category.getResId());
        }
        // Runs after every branch, so the rounded shape is applied whichever way the icon was
        // filled.
        holder.iconView.setShapeResouce(R.drawable.shape_image_view_bg_radius);
        // A new listener is set on each bind, so a recycled row's button reports the category it
        // shows now, not the one bound earlier.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(category);
                }
            }
        });

        // Type 3 rows keep the button's space but hide it, so those categories offer no delete tap
        // here.
        if (category.getType() == 3) {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Loads the bitmap at url into iconView. retryCount counts failed attempts: starting from 0,
     * attempts 0, 1 and 2 run, and the call with 3 logs and stops.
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
        // Skips loading once the context is an activity that has been destroyed.
        if (context instanceof Activity && ((Activity)context).isDestroyed()) {
            return;
        }
        SketchImageLoader.with(context).bitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The view's tag must still equal the requested path. If the row was rebound
                // meanwhile, the late bitmap is discarded.
                if (iconView != null && url != null && url.equals(iconView.getTag(R.id.filter_local_item_filter))) {
                    iconView.setShapeResouce(R.drawable.shape_image_view_bg_radius);
                    iconView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(final Drawable errorDrawable) {
                // Keeps this target so it can be cleared from the loader before the next attempt.
                final SimpleTarget<Bitmap> target = this;
                // The retry is posted instead of running inside the failure callback. It repeats
                // the context checks because the activity may have been destroyed by the time it
                // runs.
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) {
                            return;
                        }
                        if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                            return;
                        }
                        // A failure while clearing the old target is ignored so that the retry
                        // still happens.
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
     * Subviews of one row, cached as the row view's tag to avoid repeated lookups.
     */
    private class ViewHolder {

        private TextView nameView;
        private ShapeImageView iconView;
        private ImageView deleteButton;
    }
}
