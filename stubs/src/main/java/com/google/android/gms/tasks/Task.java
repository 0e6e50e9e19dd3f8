// Stand-in for Play services' Task: completed through a TaskCompletionSource; every listener runs later on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete, canceled;
    private TResult result;
    private Exception exception;

    Task() {
    }

    synchronized void complete(TResult result, Exception exception, boolean canceled) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
        for (Runnable r : waiting) {
            post(r);
        }
        waiting.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable r) {
        if (complete) {
            post(r);
        } else {
            waiting.add(r);
        }
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    /**
     * This returns null before completion or after a failure, where Play services throws
     * IllegalStateException or RuntimeExecutionException instead.
     */
    public synchronized TResult getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * The activity is ignored here, whereas Play services removes an activity-scoped listener when
     * that activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    public Task<TResult> addOnCanceledListener(final OnCanceledListener listener) {
        return whenComplete(() -> {
            if (canceled) {
                listener.onCanceled();
            }
        });
    }
}
