// Stand-in for Play Core's ReviewManagerFactory: no Play Store here, the review flow succeeds and shows nothing.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                // Succeeds at once without asking Play, where the request can fail.
                return succeeded(new ReviewInfo() {
                });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Shows no review card, which the library may show here.
                return succeeded(null);
            }
        };
    }

    /**
     * An already successful task; listeners hear of it on the main thread.
     */
    private static <ResultT> Task<ResultT> succeeded(final ResultT result) {
        return new Task<ResultT>() {
            @Override
            public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
                final Task<ResultT> task = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(task);
                    }
                });
                return this;
            }

            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public ResultT getResult() {
                return result;
            }
        };
    }
}
