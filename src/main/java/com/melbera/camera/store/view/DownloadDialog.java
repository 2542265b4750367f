/*
 * Shows one package's download as a horizontal 0..100 progress bar in an alert dialog, starting
 * from the progress the usage recorder already holds. The bean must come in through newInstance,
 * because onCreateDialog reads it from the arguments and every later step uses it. While started,
 * the dialog is a download listener. It ignores events for other packages and moves its handling
 * to the UI thread. Reaching 100, failing, or finding in onStart that the download is no longer
 * running all lead to finish, which acts only once. A cancel reports a user dismissal instead.
 */
package com.melbera.camera.store.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.store.download.PackageDownloadListener;
import com.melbera.camera.store.download.StoreDownloadManager;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.usage.ModuleUsageRecorder;

/**
 * Shows one package's download progress; closes itself when the download ends and tells the
 * callback. Leaving it (back) lets the download go on.
 */
public class DownloadDialog extends DialogFragment implements PackageDownloadListener {
    private StoreOnlineBean bean;
    /**
     * A plain field that is not kept in the arguments, so a re-created fragment has no callback
     * until setCallback is called again.
     */
    private StoreDownloadManager.DownloadCallback callback;
    private ProgressBar progressBar;
    /**
     * Set by the first of finish or onCancel, so the callback hears about the end only once.
     */
    private boolean finished;

    public static DownloadDialog newInstance(StoreOnlineBean bean) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(StoreDownloadManager.DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Until this runs, bean is null and getPackageName returns null, so events reaching the
        // listener that early match no package.
        bean = (StoreOnlineBean) getArguments().getSerializable("bean");
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int padding = getResources().getDimensionPixelSize(R.dimen.store_padding);
        progressBar.setPadding(padding, padding, padding, padding);
        // Seeds the bar from the recorder, so a dialog opened mid-download starts where the
        // download is and not at zero.
        progressBar.setProgress(ModuleUsageRecorder.getInstance().getProgress(bean.getPkgName()));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.store_downloading, bean.getName()))
                .setView(progressBar)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before the state is checked, so an end after this point
        // arrives as an event and an end before it is caught by the checks below.
        ModuleUsageRecorder.getInstance().addListener(this);
        // The download may have ended before the dialog came up.
        String pkgName = bean.getPkgName();
        if (PackageStateHelper.isDownloaded(pkgName)) {
            finish(true);
        } else if (!StoreDownloadManager.getInstance().isDownloading(pkgName)) {
            finish(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is removed while stopped; the next onStart check catches any end missed in
        // between.
        ModuleUsageRecorder.getInstance().removeListener(this);
    }

    @Override
    public String getPackageName() {
        return bean == null ? null : bean.getPkgName();
    }

    @Override
    public void onProgress(String pkgName, final int progress) {
        // getActivity() is null once the fragment is detached; the event is then dropped, since
        // the bar and the dismissal need the activity.
        if (pkgName.equals(getPackageName()) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                    // Any value of 100 or more counts as a completed download.
                    if (progress >= 100) {
                        finish(true);
                    }
                }
            });
        }
    }

    @Override
    public void onFailed(String pkgName) {
        if (pkgName.equals(getPackageName()) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish(false);
                }
            });
        }
    }

    private void finish(boolean success) {
        // The finished flag stops a second end (say an event at 100 after onStart already found
        // the package downloaded) from toasting or calling back twice. With no activity, finished
        // stays false.
        if (finished || getActivity() == null) {
            return;
        }
        finished = true;
        if (!success) {
            Toast.makeText(getActivity(), R.string.filter_download_failed, Toast.LENGTH_SHORT).show();
        }
        // dismissAllowingStateLoss avoids the exception that dismiss() throws once the activity
        // state has been saved.
        dismissAllowingStateLoss();
        if (callback != null) {
            if (success) {
                callback.onDownloadSuccess();
            }
            // The first argument is false here and true in onCancel, which separates the download
            // ending from the user leaving. success is repeated so the callback gets both
            // outcomes.
            callback.onDialogDismiss(false, success);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel after finish has already run reports nothing. Setting the flag makes later
        // events ignore this dialog.
        if (!finished) {
            finished = true;
            if (callback != null) {
                callback.onDialogDismiss(true, false);
            }
        }
    }
}
