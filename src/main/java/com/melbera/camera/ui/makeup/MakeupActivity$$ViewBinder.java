/*
 * Connects the makeup screen's layout to MakeupActivity. bind looks up each view by resource id,
 * assigns it to the matching activity field and attaches click listeners for undo, redo, save and
 * exit. unbind clears the same fields again. The exit button gets a listener but no field, so
 * unbind has nothing to clear for it. Each handler is wrapped in a DebouncingOnClickListener,
 * which suppresses rapid repeated clicks. The activity therefore receives at most one call per
 * burst of taps.
 */
package com.melbera.camera.ui.makeup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

/**
 * Generic over T so one binder serves MakeupActivity and its subclasses. It writes the target's
 * fields directly, so those fields cannot be private and must stay visible to this package.
 */
public class MakeupActivity$$ViewBinder<T extends MakeupActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is missing from the layout. The quoted text names
        // the field or method in that error.
        view = finder.findRequiredView(source, R.id.iv_content, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.iv_content, "field 'mImageView'");
        // The undo view is both stored in a field and made clickable. The same local view variable
        // is reused for each lookup, so the listener must be attached before the next
        // findRequiredView call.
        view = finder.findRequiredView(source, R.id.undo_makeup, "field 'mIvUndo' and method 'onUndoClick'");
        target.mIvUndo = finder.castView(view, R.id.undo_makeup, "field 'mIvUndo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.onUndoClick(v);
            }
        });
        // The redo button is routed to onUndoClick as well. That handler tells undo and redo apart
        // by the clicked view's id.
        view = finder.findRequiredView(source, R.id.redo_makeup, "field 'mIvRedo' and method 'onUndoClick'");
        target.mIvRedo = finder.castView(view, R.id.redo_makeup, "field 'mIvRedo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.onUndoClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
        target.mLoadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
        view = finder.findRequiredView(source, R.id.container_view, "field 'mContainerView'");
        target.mContainerView = finder.castView(view, R.id.container_view, "field 'mContainerView'");
        view = finder.findRequiredView(source, R.id.lip_view, "field 'mLipView'");
        target.mLipView = finder.castView(view, R.id.lip_view, "field 'mLipView'");
        view = finder.findRequiredView(source, R.id.whiten_teeth_view, "field 'mWhitenTeethView'");
        target.mWhitenTeethView = finder.castView(view, R.id.whiten_teeth_view, "field 'mWhitenTeethView'");
        view = finder.findRequiredView(source, R.id.hair_color_view, "field 'mHairColorView'");
        target.mHairColorView = finder.castView(view, R.id.hair_color_view, "field 'mHairColorView'");
        view = finder.findRequiredView(source, R.id.save_makeup, "field 'mSaveBtn' and method 'onSaveClick'");
        target.mSaveBtn = finder.castView(view, R.id.save_makeup, "field 'mSaveBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.onSaveClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_content_parent, "field 'mContentParentView'");
        target.mContentParentView = finder.castView(view, R.id.rl_content_parent, "field 'mContentParentView'");
        view = finder.findRequiredView(source, R.id.rl_top_layout, "field 'mTopLayout'");
        target.mTopLayout = finder.castView(view, R.id.rl_top_layout, "field 'mTopLayout'");
        // mSwitchBtn is declared as a plain View, so it is assigned without castView. The same
        // holds for mTopShadowView below.
        view = finder.findRequiredView(source, R.id.btn_makeup_switch, "field 'mSwitchBtn'");
        target.mSwitchBtn = view;
        view = finder.findRequiredView(source, R.id.makeup_bottom_layout, "field 'mBottomBarLayout'");
        target.mBottomBarLayout = finder.castView(view, R.id.makeup_bottom_layout, "field 'mBottomBarLayout'");
        view = finder.findRequiredView(source, R.id.top_shadow, "field 'mTopShadowView'");
        target.mTopShadowView = view;
        view = finder.findRequiredView(source, R.id.eye_decoration_container, "field 'mEyeDecorationView'");
        target.mEyeDecorationView = finder.castView(view, R.id.eye_decoration_container, "field 'mEyeDecorationView'");
        view = finder.findRequiredView(source, R.id.eye_decoration_adjust_view, "field 'mEyeDecorationAdjustView'");
        target.mEyeDecorationAdjustView = finder.castView(view, R.id.eye_decoration_adjust_view, "field 'mEyeDecorationAdjustView'");
        view = finder.findRequiredView(source, R.id.small_bg_cover, "field 'mSmallCover'");
        target.mSmallCover = finder.castView(view, R.id.small_bg_cover, "field 'mSmallCover'");
        view = finder.findRequiredView(source, R.id.big_bg_cover, "field 'mBigCover'");
        target.mBigCover = finder.castView(view, R.id.big_bg_cover, "field 'mBigCover'");
        // Only a listener is bound for the exit button. No field holds this view.
        view = finder.findRequiredView(source, R.id.exit_makeup, "method 'onExitClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.onExitClick();
            }
        });
    }

    /**
     * Only the field references are cleared. The click listeners stay attached to the views
     * themselves.
     */
    @Override public void unbind(T target) {
        target.mImageView = null;
        target.mIvUndo = null;
        target.mIvRedo = null;
        target.mLoadingView = null;
        target.mContainerView = null;
        target.mLipView = null;
        target.mWhitenTeethView = null;
        target.mHairColorView = null;
        target.mSaveBtn = null;
        target.mContentParentView = null;
        target.mTopLayout = null;
        target.mSwitchBtn = null;
        target.mBottomBarLayout = null;
        target.mTopShadowView = null;
        target.mEyeDecorationView = null;
        target.mEyeDecorationAdjustView = null;
        target.mSmallCover = null;
        target.mBigCover = null;
    }
}
