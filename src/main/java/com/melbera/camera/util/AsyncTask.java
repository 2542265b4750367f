package com.melbera.camera.util;

import com.ox.component.utils.thread.ThreadPool;

/**
 * Runs doInBackground on the background pool and hands its result to onPostExecute on the main
 * thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private volatile boolean cancelled;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        ThreadPool.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    /** After this the result is dropped: onPostExecute is not called. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean wasCancelled = cancelled;
        cancelled = true;
        return !wasCancelled;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
