/*
 * Control strip with reshape and stretch modes and a muscle-down button. Exactly one mode is
 * highlighted at a time, starting with stretch. Each tap updates the highlight and then notifies
 * the StickerAdjustListener.
 */
package com.melbera.camera.ui.makeup.eyedecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;

public class StickerAdjustView extends LinearLayout implements View.OnClickListener {

    private StickerAdjustListener listener;


    /**
     * Both colors are resolved once in onFinishInflate and reused on every highlight change.
     */
    private int normalColor;
    private int selectedColor;
    private TextView reshapeText;
    private TextView stretchText;
    private ImageView reshapeIcon;
    private ImageView stretchIcon;


    public StickerAdjustView(Context context) {
        this(context, null);
    }

    public StickerAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalColor = getResources().getColor(R.color.sticker_tv_normal);
        selectedColor = getResources().getColor(R.color.sticker_tv_selected);
        reshapeText = (TextView) findViewById(R.id.tv_reshape);
        stretchText = (TextView) findViewById(R.id.tv_stretch);
        reshapeIcon = (ImageView) findViewById(R.id.iv_reshape);
        stretchIcon = (ImageView) findViewById(R.id.iv_stretch);
        findViewById(R.id.rl_beauty_reshape).setOnClickListener(this);
        findViewById(R.id.rl_beauty_stretch).setOnClickListener(this);
        findViewById(R.id.iv_muscle_down).setOnClickListener(this);
        // Stretch starts highlighted, but the listener is not told of this initial state.
        updateSelection(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reshape and stretch buttons change the highlight even when no listener is set.
            case R.id.rl_beauty_reshape:
                updateSelection(true);
                if (listener != null) {
                    listener.onReshape();
                }
                break;
            case R.id.rl_beauty_stretch:
                updateSelection(false);
                if (listener != null) {
                    listener.onStretch();
                }
                break;
            // Unlike the mode buttons, muscle-down does nothing without a listener. With one, it
            // switches the highlight to stretch, calls onStretch, and then onMuscleDown, in that
            // order.
            case R.id.iv_muscle_down:
                if (listener != null) {
                    updateSelection(false);
                    if (listener != null) {
                        listener.onStretch();
                    }
                    listener.onMuscleDown();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets both labels and both icons on each call, so the strip never shows both modes
     * highlighted or neither.
     */
    private void updateSelection(boolean isReshape) {
        if (isReshape) {
            reshapeText.setTextColor(selectedColor);
            reshapeIcon.setImageResource(R.drawable.icon_reshape_slelected);
            stretchText.setTextColor(normalColor);
            stretchIcon.setImageResource(R.drawable.icon_stretch);
        } else {
            stretchText.setTextColor(selectedColor);
            stretchIcon.setImageResource(R.drawable.icon_stretch_selected);
            reshapeText.setTextColor(normalColor);
            reshapeIcon.setImageResource(R.drawable.icon_reshape);
        }
    }

    public void setListener(StickerAdjustListener listener) {
        this.listener = listener;
    }

    public interface StickerAdjustListener {
        void onReshape();

        void onStretch();

        void onMuscleDown();
    }
}
