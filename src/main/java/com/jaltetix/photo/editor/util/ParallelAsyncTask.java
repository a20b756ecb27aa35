package com.jaltetix.photo.editor.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Like AsyncTask, but every task runs on one shared multi-thread pool, so tasks run side by side
 * instead of one after another.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> {

    private static final Executor EXECUTOR =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    /**
     * Runs on the calling thread, before doInBackground.
     */
    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread with the result of doInBackground.
     */
    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final ParallelAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
        return this;
    }
}
