/*
 * Row view for one eye decoration, showing the icon, a selection frame, and either a download icon
 * or a progress bar. The download state comes from EyeDecorationStore and DownloadManager. It is
 * updated by download start, complete and fail events received on the main thread. The view is
 * registered for these events only while attached to a window. Events are matched to the row by
 * package name.
 */
package com.melbera.camera.ui.makeup.eyedecoration;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melbera.camera.R;
import com.melbera.camera.event.DownloadCompleteEvent;
import com.melbera.camera.event.DownloadFailEvent;
import com.melbera.camera.event.DownloadStartEvent;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.util.DownloadManager;
import com.melbera.camera.util.EyeDecorationStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EyeDecorationBarItemView extends RelativeLayout {

    public ImageView selectEffectView;
    public View downloadIcon;
    private ProgressBar progressBar;
    /**
     * Set by bind and read by the event handlers; it stays null until the first bind, and the
     * handlers skip events while it is null.
     */
    public StoreOnlineBean bean;
    public ImageView iconView;

    public EyeDecorationBarItemView(Context context) {
        this(context, null);
    }

    public EyeDecorationBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child lookups happen here, so bind and setSel only work on a view inflated from its layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.iv_icon);
        selectEffectView = (ImageView) findViewById(R.id.sel_effect);
        downloadIcon = findViewById(R.id.iv_download_icon);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_muscle);
    }

    /**
     * Loads the icon, picks the frame drawable for the selected state, and shows the download icon
     * only when the item is not yet available.
     */
    public void bind(StoreOnlineBean bean, boolean sel) {
        this.bean = bean;
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        EyeDecorationStore.loadIcon(bean, iconView);
        if (sel) {
            selectEffectView.setImageResource(R.drawable.makeup_icon_color_selected);
        } else {
            selectEffectView.setImageResource(R.drawable.makeup_icon_color);
        }
        // bind always hides the progress bar. Whether a download is running is read from
        // DownloadManager only in onAttachedToWindow.
        progressBar.setVisibility(GONE);
        if (EyeDecorationStore.isAvailable(bean)) {
            downloadIcon.setVisibility(GONE);
        } else {
            downloadIcon.setVisibility(VISIBLE);
        }
        refreshState(bean);
    }

    private void refreshState(StoreOnlineBean bean) {
    }

    /**
     * Changes only the frame drawable, without reloading the icon. This makes it cheap enough for
     * the adapter's direct selection swap.
     */
    public void setSel(boolean sel) {
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (sel) {
            selectEffectView.setImageResource(R.drawable.makeup_icon_color_selected);
        } else {
            selectEffectView.setImageResource(R.drawable.makeup_icon_color);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMuscleDownloadStart(DownloadStartEvent downloadStartEvent) {
        // TextUtils.equals treats two nulls as equal and a single null as unequal, so package
        // names are compared without a null check.
        if (bean != null && TextUtils.equals(downloadStartEvent.getPkgName(), bean.getPkgName())) {
            progressBar.setVisibility(VISIBLE);
            downloadIcon.setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMuscleDownloadComplete(DownloadCompleteEvent downloadCompleteEvent) {
        // Availability is checked again rather than assumed. If the item is still unavailable
        // after completion, the download icon comes back.
        if (bean != null && TextUtils.equals(downloadCompleteEvent.getPkgName(), bean.getPkgName())) {
            progressBar.setVisibility(GONE);
            if (EyeDecorationStore.isAvailable(bean)) {
                downloadIcon.setVisibility(GONE);
            } else {
                downloadIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMuscleDownloadFailed(DownloadFailEvent downloadFailEvent) {
        // A failed download usually leaves the item unavailable, so the download icon is shown
        // again. The availability check still decides which icon appears.
        if (bean != null && TextUtils.equals(downloadFailEvent.getPkgName(), bean.getPkgName())) {
            progressBar.setVisibility(GONE);
            if (EyeDecorationStore.isAvailable(bean)) {
                downloadIcon.setVisibility(GONE);
            } else {
                downloadIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow. EventBus rejects
        // registering the same subscriber twice, so the pairing keeps one registration per attach.
        EventBus.getDefault().register(this);
        // A null bean hides both indicators. Otherwise a running download shows the progress bar,
        // and an unavailable item that is not downloading shows the download icon.
        if (bean == null || EyeDecorationStore.isAvailable(bean)) {
            progressBar.setVisibility(GONE);
            downloadIcon.setVisibility(GONE);
        } else {
            if (DownloadManager.getInstance().isDownloading(bean.getPkgName())) {
                progressBar.setVisibility(VISIBLE);
                downloadIcon.setVisibility(GONE);
            } else {
                progressBar.setVisibility(GONE);
                downloadIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops events from reaching a row that is off screen or being recycled.
        EventBus.getDefault().unregister(this);
    }
}
