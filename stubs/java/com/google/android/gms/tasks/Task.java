// Stand-in for Play services' Task: an already finished task whose success listeners get its
// result on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Play services' Task is abstract and also reports failures; this one always succeeds and is built
 * directly rather than through Tasks.forResult.
 */
public final class Task<TResult> {
    private final TResult result;

    /** For the stand-ins that hand out a task (FirebaseInstanceId). */
    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
