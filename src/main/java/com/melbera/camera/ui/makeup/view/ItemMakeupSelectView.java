/*
 * A makeup list cell made of a check-background image and a round source image. The source shows a
 * bitmap, a drawable resource, or a tinted color swatch, and setChecked swaps the check background
 * between its selected and plain drawables.
 */
package com.melbera.camera.ui.makeup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.image.RoundImageView;
import com.melbera.camera.R;

public class ItemMakeupSelectView extends RelativeLayout {
    private ImageView checkBg;
    private RoundImageView srcImage;
    private Drawable srcColorDrawable;
    private boolean checked;

    public ItemMakeupSelectView(Context context) {
        this(context, null);
    }

    public ItemMakeupSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemMakeupSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children here, so both lookups
        // below find them.
        View.inflate(context, R.layout.item_makeup_select_view, this);
        checkBg = (ImageView) findViewById(R.id.iv_check_bg);
        srcImage = (RoundImageView) findViewById(R.id.iv_src);
    }

    public void setSrcBitmap(Bitmap bitmap) {
        srcImage.setImageBitmap(bitmap);
        // Clearing the background removes any swatch left by an earlier setSrcBitmapColor call.
        srcImage.setBackground(null);
    }

    public void setSrcBitmap(int resId) {
        srcImage.setImageResource(resId);
        srcImage.setBackground(null);
    }

    public void setSrcBitmapColor(int color) {
        // The swatch drawable is loaded once per cell and then retinted; SRC_IN keeps the
        // drawable's shape and fills it with the color, and the image is cleared so that
        // background shows.
        if (srcColorDrawable == null) {
            srcColorDrawable = AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.makeup_item_src_color);
        }
        srcColorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        srcImage.setImageBitmap(null);
        srcImage.setBackground(srcColorDrawable);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            checkBg.setImageResource(R.drawable.makeup_icon_color_selected);
        } else {
            checkBg.setImageResource(R.drawable.makeup_icon_color);
        }
    }
}
