/*
 * Binds the three views of EntranceActivity found by id to its fields, and clears them again on
 * unbind. findRequiredView fails with the quoted field name when a view is missing, and castView
 * does so when a view has the wrong type.
 */
package com.melbera.camera.ui.entrance;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;
import com.melbera.camera.widget.SwipeViewPager;

public class EntranceActivity$$ViewBinder<T extends EntranceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mLeftDrawerView = (View) finder.findRequiredView(source, R.id.view_left_drawer, "field 'mLeftDrawerView'");
    target.mDrawerLayout = (DrawerLayout) finder.castView((View) finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'"), R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mPager = (SwipeViewPager) finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mPager'"), R.id.pager, "field 'mPager'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references keeps the views from being held through these fields after unbind.
    target.mLeftDrawerView = null;
    target.mDrawerLayout = null;
    target.mPager = null;
  }
}
