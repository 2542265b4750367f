/*
 * A home-list row built entirely in code: a vertical layout holding a title text and a horizontal
 * scroller that wraps a LinearLayout strip. bind rebuilds the strip from scratch on each call. It
 * adds one 96 dp square ImageView per Tenor result with an 8 dp gap, loads each preview through
 * ImageLoader, and gives each image its own click handler. play walks the same strip afterwards
 * and starts any preview whose drawable is animated. So play only affects images added by the
 * latest bind.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.gif.bean.TenorResult;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.ui.entrance.view.GifItemBean;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;

import java.util.List;

/**
 * GIF row of the home list: the query as title over a horizontal strip of GIF previews. A tap on a
 * GIF reports (query, gif id) through onEventReport, which opens the GIF screen.
 */
public class StoreGifItem extends LinearLayout {
    private final GoodsClickListener listener;
    private final TextView titleView;
    private final LinearLayout strip;

    public StoreGifItem(Context context, GoodsClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        // RecyclerView layout params are set here, so the row can be handed to a RecyclerView as
        // its item view without further setup.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = DisplayUtils.dpToPx(context, 24);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setPadding(padding, 0, padding, DisplayUtils.dpToPx(context, 12));
        addView(titleView);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setPadding(padding, 0, padding, 0);
        scroller.addView(strip);
        addView(scroller);
    }

    public void bind(GifItemBean bean, int pageType) {
        final String query = bean.getQuery();
        titleView.setText(query);
        // Clearing first stops a recycled row from keeping the previous bean's images. With null
        // results the row shows only the new title.
        strip.removeAllViews();
        List<TenorResult> results = bean.getTenorResults();
        if (results == null) {
            return;
        }
        int size = DisplayUtils.dpToPx(getContext(), 96);
        int spacing = DisplayUtils.dpToPx(getContext(), 8);
        for (final TenorResult result : results) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default drawable shows until the preview arrives.
            ImageLoader.display(result.getPreview(), R.drawable.default_image, image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, taps do nothing.
                    if (listener != null) {
                        // query and result are final captures per loop pass, so each image reports
                        // its own GIF id.
                        listener.onEventReport(query, result.getId(), null, 0);
                    }
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = spacing;
            strip.addView(image, params);
        }
    }

    /**
     * Starts the previews that are animated drawables.
     */
    public void play() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The cast holds because bind adds only ImageViews to the strip. Drawables that are
            // not Animatable are skipped.
            Drawable drawable = ((ImageView) strip.getChildAt(i)).getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }
}
