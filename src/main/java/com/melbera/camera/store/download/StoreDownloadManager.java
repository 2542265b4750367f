/*
 * Runs at most one download per package name at a time, tracked in the running set. unlock and
 * download both go through start, which marks the package queued, posts a start event and fetches
 * on a background thread. fetch streams the URL through ProgressStream into a temporary folder,
 * then swaps that folder into place. When the worker ends, the package leaves the running set and
 * the recorder gets 100 or a failure mark. Complete or fail, then finish, and for types 3 and 5 a
 * sticker or template event are all posted through ThreadPool.post.
 */
package com.melbera.camera.store.download;

import android.app.Activity;
import android.text.TextUtils;

import com.ox.component.log.LogReporter;
import com.ox.component.log.Logger;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.controller.ResourcePathController;
import com.melbera.camera.event.DownloadCompleteEvent;
import com.melbera.camera.event.DownloadFailEvent;
import com.melbera.camera.event.DownloadFinishEvent;
import com.melbera.camera.event.DownloadStartEvent;
import com.melbera.camera.event.StickerEvent;
import com.melbera.camera.event.TemplateEvent;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.store.view.DownloadDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads store packages from the bean's download URL into the package's folder (see
 * {@link ResourcePathController}); a ".zip" is unpacked there. Progress goes to the
 * {@link ModuleUsageRecorder} listeners, the outcome to EventBus.
 */
public class StoreDownloadManager {
    /**
     * Status codes that DownloadFinishEvent carries.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    private static final StoreDownloadManager INSTANCE = new StoreDownloadManager();

    /**
     * Synchronized because start adds from the caller's thread while the worker removes from a
     * background thread.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    /** Told how a download shown in a {@link DownloadDialog} ended, on the main thread. */
    public abstract static class DownloadCallback {
        /** The package is on the device. */
        public abstract void onDownloadSuccess();

        /**
         * The dialog closed: needDownload is true when the user left it while the download goes
         * on, success whether the package arrived.
         */
        public void onDialogDismiss(boolean needDownload, boolean success) {
        }
    }

    public static StoreDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Starts the download of a free or unlocked item in the background, without a dialog. */
    public void unlock(StoreOnlineBean bean, int type) {
        // The type is recorded before the start, because the worker reads it back from the
        // recorder to choose sticker or template events.
        if (bean != null && !PackageStateHelper.isDownloaded(bean.getPkgName())) {
            ModuleUsageRecorder.getInstance().record(bean, type);
            start(bean);
        }
    }

    /**
     * Calls back at once when the package is already there; otherwise starts the download if
     * needed and shows its progress in a dialog tagged "download_dialog".
     */
    public void download(Activity activity, StoreOnlineBean bean, DownloadCallback callback) {
        // An already downloaded package reports success synchronously and shows no dialog.
        if (PackageStateHelper.isDownloaded(bean.getPkgName())) {
            callback.onDownloadSuccess();
            return;
        }
        // Starts even when no dialog can be shown. For a package that is already running, start
        // returns without effect, and the dialog still shows.
        start(bean);
        if (activity != null && !activity.isFinishing()) {
            DownloadDialog dialog = DownloadDialog.newInstance(bean);
            dialog.setCallback(callback);
            dialog.show(activity.getFragmentManager(), "download_dialog");
        }
    }

    /**
     * True from start's add until the worker finishes, including while the package is only queued.
     */
    public boolean isDownloading(String pkgName) {
        return running.contains(pkgName);
    }

    public void reportError(String error) {
        // Sends the message to LogReporter under the 'store_download' key.
        LogReporter.report("store_download", error);
    }

    private void start(final StoreOnlineBean bean) {
        final String pkgName = bean.getPkgName();
        // add returns false for a package already in flight, so a second call does nothing. An
        // empty package name is never downloaded.
        if (TextUtils.isEmpty(pkgName) || !running.add(pkgName)) {
            return;
        }
        final ModuleUsageRecorder recorder = ModuleUsageRecorder.getInstance();
        recorder.setState(pkgName, ModuleUsageRecorder.STATE_QUEUED);
        post(new DownloadStartEvent(pkgName));
        ThreadPool.runInBackground(new Runnable() {
            @Override
            public void run() {
                // success becomes true only after fetch returns, so any exception, checked or
                // runtime, counts as a failure.
                boolean success = false;
                try {
                    fetch(bean);
                    success = true;
                } catch (Exception e) {
                    Logger.e("StoreDownloadManager", "download failed: " + pkgName + " " + e);
                }
                // Removed before any event is posted, so listeners reacting to the events see
                // isDownloading as false.
                running.remove(pkgName);
                if (success) {
                    // 100 marks completion. ProgressStream never reports it, because it caps at
                    // 99.
                    recorder.updateProgress(pkgName, 100);
                    post(new DownloadCompleteEvent(pkgName));
                } else {
                    recorder.markFailed(pkgName);
                    post(new DownloadFailEvent(pkgName));
                }
                post(new DownloadFinishEvent(bean, success ? STATUS_SUCCESS : STATUS_FAILED));
                // The type read back is the one record stored, for example 3 for a StickerEvent or
                // 5 for a TemplateEvent.
                int type = recorder.getType(pkgName);
                if (type == 3) {
                    post(new StickerEvent(1, pkgName));
                } else if (type == 5) {
                    post(new TemplateEvent(1, pkgName));
                }
            }
        });
    }

    private void post(final Object event) {
        // Each event is posted from a Runnable handed to ThreadPool.post, not directly from the
        // worker thread.
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    /** Downloads into a hidden sibling folder, then renames it, so a partial package never shows. */
    private void fetch(StoreOnlineBean bean) throws IOException {
        String url = bean.getDownUrl();
        // A missing URL throws, so start reports it as a failure like any other download error.
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no download url");
        }
        String pkgName = bean.getPkgName();
        File target = ResourcePathController.getInstance().getResourceDir(pkgName);
        // The hidden temp folder sits beside the target: package a.b gets '.a.b.part' in the same
        // parent, so the final renameTo stays inside one directory.
        File temp = new File(target.getParentFile(), "." + pkgName + ".part");
        // Leftovers from an earlier failed attempt are deleted, so mkdirs must then create the
        // folder fresh.
        ResourcePathController.delete(temp);
        if (!temp.mkdirs()) {
            throw new IOException("cannot create " + temp);
        }
        URLConnection connection = StoreModuleManager.connect(url);
        // getContentLength returns -1 when the server sends no length, and ProgressStream then
        // reports nothing until start sets 100.
        InputStream in = new ProgressStream(connection.getInputStream(), connection.getContentLength(), pkgName);
        try {
            // A zip package is unpacked; a single file is kept under the name getResourcePath gives.
            if (StoreOnlineBean.removeQueryString(url).endsWith(".zip")) {
                unzip(in, temp);
            } else {
                copy(in, new File(temp, "resource"));
            }
        } finally {
            // The stream is closed even when unpacking throws. The temp folder is left for the
            // next attempt to delete.
            in.close();
        }
        // The old package is deleted only after the new one is complete, so a failed download
        // keeps the previous version.
        ResourcePathController.delete(target);
        if (!temp.renameTo(target)) {
            throw new IOException("cannot move " + temp);
        }
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        // The trailing separator makes the prefix test exact: a sibling folder such as 'dirX' does
        // not start with 'dir/'.
        String base = dir.getCanonicalPath() + File.separator;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(dir, entry.getName());
            // An entry whose canonical path falls outside dir, for example '../x', throws and
            // fails the whole download.
            if (!(file.getCanonicalPath() + File.separator).startsWith(base)) {
                throw new IOException("bad zip entry " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Parent folders are created because a zip may list a file before its directory
                // entry, or with no directory entry at all.
                file.getParentFile().mkdirs();
                // copy reads only to the end of the current entry, and the zip stream stays open
                // for the next getNextEntry.
                copy(zip, file);
            }
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Stops at -1, which is the end of the stream, or for a zip stream the end of the
            // current entry.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Reports 1..99 percent to the recorder as bytes arrive, when the length is known. */
    private static class ProgressStream extends java.io.FilterInputStream {
        /**
         * The content length from the connection; it is -1 when unknown.
         */
        private final long total;
        private final String pkgName;
        private long read;
        /**
         * The last percent sent, so the recorder is called only when the whole-number value
         * changes.
         */
        private int percent;

        ProgressStream(InputStream in, long total, String pkgName) {
            super(in);
            this.total = total;
            this.pkgName = pkgName;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // -1 means end of stream and is not counted.
            if (b >= 0) {
                advance(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            if (n > 0) {
                advance(n);
            }
            return n;
        }

        private void advance(int n) {
            read += n;
            // With no known length, nothing is reported.
            if (total > 0) {
                // For example, 512 of 2048 bytes gives 25. The clamp keeps early bytes at 1 and
                // the last bytes at 99: 2048 of 2048 gives 99, which leaves 100 to start's success
                // path.
                int now = (int) Math.max(1, Math.min(99, read * 100 / total));
                if (now != percent) {
                    percent = now;
                    ModuleUsageRecorder.getInstance().updateProgress(pkgName, now);
                }
            }
        }
    }
}
