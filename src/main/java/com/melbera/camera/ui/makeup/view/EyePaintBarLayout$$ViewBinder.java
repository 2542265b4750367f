/*
 * Binds EyePaintBarLayout's annotated fields to views found by id in source, wires up the click
 * handlers, and nulls those fields again in unbind. findRequiredView throws for a missing id with
 * a message naming the field or method, so the layout must contain all six ids. The paint and
 * erase buttons both route to target.onClick through DebouncingOnClickListener, which suppresses
 * rapid repeat clicks.
 */
package com.melbera.camera.ui.makeup.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

public class EyePaintBarLayout$$ViewBinder<T extends EyePaintBarLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_check_src, "field 'mIvSelect'");
    target.mIvSelect = finder.castView(view, R.id.iv_check_src, "field 'mIvSelect'");
    // This one view both fills mIvErase and gets a click listener, as its lookup message names the
    // field and the method.
    view = finder.findRequiredView(source, R.id.btn_shadow_erase, "field 'mIvErase' and method 'onClick'");
    target.mIvErase = finder.castView(view, R.id.btn_shadow_erase, "field 'mIvErase'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pop_up_select_view, "field 'mPopupSelectView'");
    target.mPopupSelectView = finder.castView(view, R.id.pop_up_select_view, "field 'mPopupSelectView'");
    view = finder.findRequiredView(source, R.id.iv_check_bg, "field 'mSelectViewBg'");
    target.mSelectViewBg = view;
    view = finder.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    target.mMaskView = view;
    // The paint button has no field; it is looked up only to attach the onClick route.
    view = finder.findRequiredView(source, R.id.btn_shadow_paint, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are dropped; the click listeners attached in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.mIvSelect = null;
    target.mIvErase = null;
    target.mPopupSelectView = null;
    target.mSelectViewBg = null;
    target.mMaskView = null;
  }
}
