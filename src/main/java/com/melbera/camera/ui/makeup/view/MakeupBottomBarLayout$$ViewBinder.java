/*
 * Connects the two @Bind fields of MakeupBottomBarLayout to their views. bind looks up each
 * required id in the source, casts the view and assigns the field, and the quoted field name
 * labels any failure; unbind clears both fields.
 */
package com.melbera.camera.ui.makeup.view;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.melbera.camera.R;

public class MakeupBottomBarLayout$$ViewBinder<T extends com.melbera.camera.ui.makeup.view.MakeupBottomBarLayout> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_makeup_bottom_tab, "field 'mBottomTabLayout'");
    target.mBottomTabLayout = finder.castView(view, R.id.layout_makeup_bottom_tab, "field 'mBottomTabLayout'");
    view = finder.findRequiredView(source, R.id.rl_bottom_bar_parent, "field 'mBottomBarParent'");
    target.mBottomBarParent = finder.castView(view, R.id.rl_bottom_bar_parent, "field 'mBottomBarParent'");
  }

  @Override
  public void unbind(T target) {
    // Dropping both references means the layout no longer holds the views it was bound to.
    target.mBottomTabLayout = null;
    target.mBottomBarParent = null;
  }
}
