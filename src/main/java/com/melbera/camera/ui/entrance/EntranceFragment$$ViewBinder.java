/*
 * Binds EntranceFragment's views from the inflated layout. bind fills four view fields and
 * attaches debounced click listeners that call the fragment's handlers, and unbind nulls those
 * fields again. findRequiredView fails when an id is missing from the source, and its message
 * names the field or method that needed it.
 */
package com.melbera.camera.ui.entrance;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

public class EntranceFragment$$ViewBinder<T extends EntranceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mListView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.list_view, "field 'mListView'"), R.id.list_view, "field 'mListView'");
    target.mTitleBar = (View) finder.findRequiredView(source, R.id.titlebar, "field 'mTitleBar'");
    target.mTitleBarDivider = (View) finder.findRequiredView(source, R.id.divider, "field 'mTitleBarDivider'");
    target.mErrorLayout = (View) finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.riv_setting, "method 'onDrawerOpenBtnClick'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap opens the drawer once;
    // the clicked view is passed on only to onRetryBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerOpenBtnClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.retry_btn, "method 'onRetryBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners stay attached to their views.
    target.mListView = null;
    target.mTitleBar = null;
    target.mTitleBarDivider = null;
    target.mErrorLayout = null;
  }
}
