/*
 * A LinearLayout holding three entrance buttons whose fields are bound once inflation ends; the
 * highlight setters forward to the collage and beauty buttons.
 */
package com.melbera.camera.ui.entrance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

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

    public EntranceButtonFirstPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation finishes, so binding here fills the three
        // fields; they stay null before this call.
        ButterKnife.bind(this);
    }
}
