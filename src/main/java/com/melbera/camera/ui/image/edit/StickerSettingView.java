/*
 * Settings panel for the layer currently picked on an EmojiControls canvas. onFinishInflate wires
 * every button and bar to this class, and each control calls a setter on that canvas. showValues
 * copies the layer's stored values back into the controls whenever the panel is shown or a button
 * is pressed. The host must supply the canvas with setEditStickerView before the panel is shown or
 * touched. It may also supply a top strip, which is shown and hidden along with the panel.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melbera.camera.R;
import com.melbera.camera.ui.image.emoji.EmojiControls;
import com.melbera.camera.ui.stash.container.module.AdjustableItem;
import com.melbera.camera.ui.stash.container.module.ContainerItem;

/**
 * Settings panel of the selected layer: the brush erases or restores it with a soft or hard edge
 * and a size; the bars turn its hue and set its saturation, brightness and fade. Undo takes back
 * the last stroke, reset drops every edit, done keeps them; both close the panel.
 */
public class StickerSettingView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface StickerSettingListener {
        void onClose();
    }

    private EmojiControls editStickerView;
    private StickerSettingListener listener;
    private View topView;
    private View erase, restore, soft, hard;
    private SeekBar size, hue, saturation, brightness, fade;

    public StickerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        erase = findViewById(R.id.sticker_erase);
        restore = findViewById(R.id.sticker_restore);
        soft = findViewById(R.id.sticker_soft);
        hard = findViewById(R.id.sticker_hard);
        // All seven buttons share onClick, which tells them apart by id. The layout must hold
        // every id listed here, or findViewById returns null and this line throws.
        for (int id : new int[]{R.id.sticker_erase, R.id.sticker_restore, R.id.sticker_soft, R.id.sticker_hard,
                R.id.sticker_undo, R.id.sticker_reset, R.id.sticker_done}) {
            findViewById(id).setOnClickListener(this);
        }
        size = findViewById(R.id.sticker_brush_size);
        hue = findViewById(R.id.sticker_hue);
        saturation = findViewById(R.id.sticker_saturation);
        brightness = findViewById(R.id.sticker_brightness);
        fade = findViewById(R.id.sticker_fade);
        for (SeekBar bar : new SeekBar[]{size, hue, saturation, brightness, fade}) {
            bar.setOnSeekBarChangeListener(this);
        }
    }

    public void setEditStickerView(EmojiControls view) {
        editStickerView = view;
    }

    public void setStickerSettingListener(StickerSettingListener listener) {
        this.listener = listener;
    }

    public void setTopView(StickerSettingTopView topView) {
        this.topView = topView;
    }

    /** Shown: the brush paints, and the controls show the selected layer's values. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (topView != null) {
            topView.setVisibility(visibility);
        }
        // Only showing the panel does this; hiding it leaves the canvas's paint setting as it was.
        if (visibility == VISIBLE && editStickerView != null) {
            editStickerView.setCanPaint(true);
            showValues();
        }
    }

    private void showValues() {
        ContainerItem bean = editStickerView.getCurrentBean();
        // Layers that are not an AdjustableItem leave the controls as they were.
        if (!(bean instanceof AdjustableItem)) {
            return;
        }
        AdjustableItem item = (AdjustableItem) bean;
        // Paint mode 0 is erase and 1 is restore; blur mode 1 is soft and 0 is hard. These are the
        // same codes that onClick sends.
        erase.setSelected(item.getPaintMode() == 0);
        restore.setSelected(item.getPaintMode() == 1);
        soft.setSelected(item.getBlurMode() == 1);
        hard.setSelected(item.getBlurMode() == 0);
        size.setProgress(item.getStrokeWidth());
        // The adjustment's brightness is the hue turn in degrees, its contrast the RGB scale.
        hue.setProgress(Math.round(item.getBrightness()));
        // Fractions are shown as percents, so a saturation of 0.5 puts the bar at 50.
        saturation.setProgress(Math.round(item.getSaturation() * 100));
        brightness.setProgress(Math.round(item.getContrast() * 100));
        fade.setProgress(Math.round(item.getAlpha() * 100));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sticker_erase || id == R.id.sticker_restore) {
            editStickerView.setPaintMode(id == R.id.sticker_erase ? 0 : 1);
        } else if (id == R.id.sticker_soft || id == R.id.sticker_hard) {
            editStickerView.setPaintStyle(id == R.id.sticker_soft ? 1 : 0);
        } else if (id == R.id.sticker_undo) {
            editStickerView.undoStroke();
        } else if (id == R.id.sticker_reset) {
            // Reset and done both close the panel, and closing also tells the listener.
            editStickerView.resetAll();
            close();
        } else if (id == R.id.sticker_done) {
            editStickerView.resetEdit();
            close();
        }
        // Reads the layer again so the selected buttons match what was just set.
        showValues();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made from code, such as showValues filling the bars, are ignored so they are not
        // sent back to the canvas.
        if (!fromUser) {
            return;
        }
        if (bar == size) {
            // A brush narrower than 1 is never sent: progress 0 becomes 1.
            editStickerView.setStrokeWidth(Math.max(1, progress));
        } else if (bar == hue) {
            editStickerView.setAdjustBrightness(progress);
        } else if (bar == saturation) {
            // Bar percents go back as fractions, so 50 becomes 0.5.
            editStickerView.setAdjustSaturation(progress / 100f);
        } else if (bar == brightness) {
            editStickerView.setAdjustContrast(progress / 100f);
        } else {
            editStickerView.setAdjustAlpha(progress / 100f);
        }
    }

    /** While the size bar is held, the canvas shows the brush as a circle. */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        editStickerView.setDrawPaintWidthCircle(bar == size);
    }

    /** Each finished colour change is one step of the layer's adjustment history. */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        editStickerView.setDrawPaintWidthCircle(false);
        // The size bar is not a colour setting, so releasing it adds no history step.
        if (bar != size) {
            editStickerView.pushAdjust();
        }
    }

    private void close() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onClose();
        }
    }
}
