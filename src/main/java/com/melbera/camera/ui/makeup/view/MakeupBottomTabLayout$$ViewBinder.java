/*
 * Looks up each tab view of a MakeupBottomTabLayout inside the given source and stores it in the
 * matching field of the target. It also routes clicks on the eight tab buttons to the target's
 * single onClick handler. bind must run before any of those fields are read, and unbind clears
 * them again. The tab row view only gets a field, not a click listener.
 */
package com.melbera.camera.ui.makeup.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;
import com.melbera.camera.ui.image.edit.CustomTabButton;

/**
 * The type parameter lets the same binder fill subclasses of MakeupBottomTabLayout, because every
 * assignment goes through the target's package-visible fields from within the same package.
 */
public class MakeupBottomTabLayout$$ViewBinder<T extends MakeupBottomTabLayout> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted description names
    // the field in that failure, so a layout lacking any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.ll_makeup_tab_parent, "field 'mTabParent'");
    // castView converts the found view to the field's declared type: a ViewGroup here, and
    // CustomTabButton for every tab below.
    target.mTabParent = finder.castView(view, R.id.ll_makeup_tab_parent, "field 'mTabParent'");
    view = finder.findRequiredView(source, R.id.tab_makeup_foundation, "field 'mTabFoundation' and method 'onClick'");
    target.mTabFoundation = finder.castView(view, R.id.tab_makeup_foundation, "field 'mTabFoundation'");
    // Each tab gets its own debouncing listener, which drops a tap that follows another too
    // quickly and otherwise hands the view to onClick, where the view id decides which tab becomes
    // selected.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_makeup_blush, "field 'mTabBlush' and method 'onClick'");
    target.mTabBlush = finder.castView(view, R.id.tab_makeup_blush, "field 'mTabBlush'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_makeup_lip_color, "field 'mTabLipColor' and method 'onClick'");
    target.mTabLipColor = finder.castView(view, R.id.tab_makeup_lip_color, "field 'mTabLipColor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_makeup_eye_liner, "field 'mTabEyeLiner' and method 'onClick'");
    target.mTabEyeLiner = finder.castView(view, R.id.tab_makeup_eye_liner, "field 'mTabEyeLiner'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_makeup_eye_shadow, "field 'mTabEyeShadow' and method 'onClick'");
    target.mTabEyeShadow = finder.castView(view, R.id.tab_makeup_eye_shadow, "field 'mTabEyeShadow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_makeup_eye_lashes, "field 'mTabEyeLashes' and method 'onClick'");
    target.mTabEyeLashes = finder.castView(view, R.id.tab_makeup_eye_lashes, "field 'mTabEyeLashes'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_makeup_whiten, "field 'mTabWhiten' and method 'onClick'");
    target.mTabWhiten = finder.castView(view, R.id.tab_makeup_whiten, "field 'mTabWhiten'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_makeup_hair, "field 'mTabHair' and method 'onClick'");
    target.mTabHair = finder.castView(view, R.id.tab_makeup_hair, "field 'mTabHair'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are dropped here; nothing in this method removes the click
    // listeners that bind set on the views.
    target.mTabParent = null;
    target.mTabFoundation = null;
    target.mTabBlush = null;
    target.mTabLipColor = null;
    target.mTabEyeLiner = null;
    target.mTabEyeShadow = null;
    target.mTabEyeLashes = null;
    target.mTabWhiten = null;
    target.mTabHair = null;
  }
}
