package com.melbera.camera.ui.entrance.view;

import android.widget.LinearLayout;

import butterknife.Bind;

import com.melbera.camera.R;

public class EntranceButtonFirstPageView extends LinearLayout {
    @Bind(R.id.btn_collage)
    EntranceButtonView mBtnCollage;
    @Bind(R.id.btn_edit)
    EntranceButtonView mBtnEdit;


    @Bind(R.id.btn_beauty)
    EntranceButtonView mBtnBeauty;


    public void setCollageHighlighted(boolean highlighted) {
        mBtnCollage.setHighlighted(highlighted);
    }

    public void setBeautyHighlighted(boolean highlighted) {
        mBtnBeauty.setHighlighted(highlighted);
    }

    protected EntranceButtonFirstPageView() {
        super(null);
    }
}
