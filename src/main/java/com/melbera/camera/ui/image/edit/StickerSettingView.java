package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melbera.camera.ui.image.emoji.CanvasEditEmojiView;

/**
 * Settings panel of the selected sticker; a tap on it closes it with its top strip.
 */
public class StickerSettingView extends LinearLayout {

    public interface StickerSettingListener {
        void onClose();
    }

    private CanvasEditEmojiView editStickerView;
    private StickerSettingListener listener;
    private View topView;

    public StickerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setEditStickerView(CanvasEditEmojiView view) {
        editStickerView = view;
    }

    public void setStickerSettingListener(StickerSettingListener listener) {
        this.listener = listener;
    }

    public void setTopView(StickerSettingTopView topView) {
        this.topView = topView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (topView != null) {
            topView.setVisibility(visibility);
        }
    }

    private void close() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onClose();
        }
    }
}
