/*
 * Binds EyeStickerBarLayout's mRecyclerView to the R.id.rv_eye_liner child through ButterKnife's
 * finder, and clears it again on unbind.
 */
package com.melbera.camera.ui.makeup.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;

public class EyeStickerBarLayout$$ViewBinder<T extends EyeStickerBarLayout> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_eye_liner, "field 'mRecyclerView'"), R.id.rv_eye_liner, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        // Drops the target's reference to the list, so the target's code that touches
        // mRecyclerView needs a new bind first.
        target.mRecyclerView = null;
    }
}
