/*
 * Feeds a grid with one cell per store bean, showing its banner image above its name. The
 * constructor also sets the grid to four columns, and getView rebinds the image, text and click
 * handler of a cell each time it is shown.
 */
package com.melbera.camera.ui.hotfeature;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.EntranceGridView;

import java.util.List;

/**
 * Grid of hot features on the home header: an icon (the bean's banner) over its name. A tap hands
 * the bean to the listener.
 */
public class HotFeatureAdapter extends BaseAdapter {
    private static final int COLUMNS = 4;
    private final Context context;
    /**
     * The list is held, not copied, so the grid follows changes to it once notifyDataSetChanged is
     * called.
     */
    private final List<StoreOnlineBean> items;
    private final HotFeatureClickListener listener;

    public interface HotFeatureClickListener {
        void onItemClick(StoreOnlineBean bean);
    }

    public HotFeatureAdapter(Context context, List<StoreOnlineBean> items, HotFeatureClickListener listener, EntranceGridView gridView) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        gridView.setNumColumns(COLUMNS);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StoreOnlineBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions, so an id does not stay with its bean when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is taken to be one built below, with the icon as child 0 and the name as
        // child 1.
        LinearLayout itemView = (LinearLayout) convertView;
        if (itemView == null) {
            itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            // 48 dp converted to pixels for the screen's density, used for both sides of the
            // square icon.
            int size = DisplayUtils.dpToPx(context, 48);
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            name.setTextSize(12);
            itemView.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        final StoreOnlineBean bean = items.get(position);
        ImageLoader.display(bean.getBanner(), R.drawable.default_image, (ImageView) itemView.getChildAt(0));
        ((TextView) itemView.getChildAt(1)).setText(bean.getName());
        // The listener is set again on every bind so a recycled cell reports its current bean, not
        // the one it first showed.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(bean);
                }
            }
        });
        return itemView;
    }
}
