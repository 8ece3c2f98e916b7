package com.zenrovik.ads.internal.core;

import android.os.Handler;
import android.os.Looper;

import com.zenrovik.ads.internal.Log;

import retrofit2.Call;

/**
 * After each failure, a copy of the same call is enqueued again on the main thread 200 ms later,
 * at most retry times in total.
 */
public class RetryCallback<T> extends SimpleCallback<T> {
    public int retry;

    public RetryCallback(int retry) {
        this.retry = retry;
    }

    @Override
    public void onFailure(final Call<T> call, Throwable t) {
       retry(call);
    }

    public void retry(final Call<T> call) {
        Handler retryHandler = new Handler(Looper.getMainLooper());
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter is decremented before the attempt. An exception thrown by enqueue
                // still uses up one retry.
                if (retry > 0) {
                    retry--;
                    try {
                        if (!call.isCanceled()) {
                            call.clone().enqueue(RetryCallback.this);
                        }
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        }, 200);
    }
}
