/*
 * Attaches an EyeShadowBarLayout to its views: bind looks up each view by id, casts it into the
 * matching package-level field of the target and hooks four clickable ids to the target's onClick,
 * and unbind clears those fields again. The layout's onFinishInflate calls ButterKnife.bind, which
 * uses this binder, so every field here is set before the layout's setup code reads it.
 */
package com.melbera.camera.ui.makeup.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ox.component.ui.widget.image.RoundImageView;
import com.melbera.camera.R;

public class EyeShadowBarLayout$$ViewBinder<T extends EyeShadowBarLayout> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws if the id is missing from the inflated hierarchy, using the
        // quoted description in its message, so a layout lacking any of these ids fails at bind
        // time rather than with a later null field.
        target.mTvColor = finder.castView((View) finder.findRequiredView(source, R.id.tv_shadow_color, "field 'mTvColor'"), R.id.tv_shadow_color, "field 'mTvColor'");
        target.mTvPattern = finder.castView((View) finder.findRequiredView(source, R.id.tv_shadow_pattern, "field 'mTvPattern'"), R.id.tv_shadow_pattern, "field 'mTvPattern'");
        target.mLineColor = (View) finder.findRequiredView(source, R.id.line_shadow_color, "field 'mLineColor'");
        target.mLinePattern = (View) finder.findRequiredView(source, R.id.line_shadow_pattern, "field 'mLinePattern'");
        target.mColorLayout = finder.castView((View) finder.findRequiredView(source, R.id.ll_color, "field 'mColorLayout'"), R.id.ll_color, "field 'mColorLayout'");
        target.mIvSelect = finder.castView((View) finder.findRequiredView(source, R.id.iv_check_src, "field 'mIvSelect'"), R.id.iv_check_src, "field 'mIvSelect'");
        // The erase button is looked up once and used both for the mIvErase field and for a click
        // listener, so the description string names both uses.
        View view = (View) finder.findRequiredView(source, R.id.btn_shadow_erase, "field 'mIvErase' and method 'onClick'");
        target.mIvErase = finder.castView(view, R.id.btn_shadow_erase, "field 'mIvErase'");
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so fast
        // repeated taps reach target.onClick once; all four listeners share that single dispatch
        // method, which tells the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mPopupSelectView = finder.castView((View) finder.findRequiredView(source, R.id.pop_up_select_view, "field 'mPopupSelectView'"), R.id.pop_up_select_view, "field 'mPopupSelectView'");
        target.mSelectViewBg = (View) finder.findRequiredView(source, R.id.iv_check_bg, "field 'mSelectViewBg'");
        target.mMaskView = (View) finder.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
        view = (View) finder.findRequiredView(source, R.id.rl_shadow_color, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_shadow_pattern, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_shadow_paint, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Only the fields are nulled; the click listeners set in bind stay on the views and still hold
     * the target.
     */
    public void unbind(T target) {
        target.mTvColor = (TextView) null;
        target.mTvPattern = (TextView) null;
        target.mLineColor = (View) null;
        target.mLinePattern = (View) null;
        target.mColorLayout = (ViewGroup) null;
        target.mIvSelect = (RoundImageView) null;
        target.mIvErase = (ImageView) null;
        target.mPopupSelectView = (EyeStickerBarLayout) null;
        target.mSelectViewBg = (View) null;
        target.mMaskView = (View) null;
    }
}
