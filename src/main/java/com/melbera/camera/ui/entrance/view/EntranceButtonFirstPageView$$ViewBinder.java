/*
 * Binds the collage, edit and beauty buttons of EntranceButtonFirstPageView to their fields by
 * view id, and clears those fields on unbind.
 */
package com.melbera.camera.ui.entrance.view;

import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;

public class EntranceButtonFirstPageView$$ViewBinder<T extends EntranceButtonFirstPageView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails, naming the quoted field in its message, when the id is absent;
        // castView fails if the view is not an EntranceButtonView.
        view = (View) finder.findRequiredView(source, R.id.btn_collage, "field 'mBtnCollage'");
        target.mBtnCollage = (EntranceButtonView) finder.castView(view, R.id.btn_collage, "field 'mBtnCollage'");
        view = (View) finder.findRequiredView(source, R.id.btn_edit, "field 'mBtnEdit'");
        target.mBtnEdit = (EntranceButtonView) finder.castView(view, R.id.btn_edit, "field 'mBtnEdit'");
        view = (View) finder.findRequiredView(source, R.id.btn_beauty, "field 'mBtnBeauty'");
        target.mBtnBeauty = (EntranceButtonView) finder.castView(view, R.id.btn_beauty, "field 'mBtnBeauty'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields stops the target from keeping references to the views.
        target.mBtnCollage = null;
        target.mBtnEdit = null;
        target.mBtnBeauty = null;
    }
}
