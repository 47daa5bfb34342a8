/*
 * Stand-in for NoHttp (com.yolanda.nohttp), which no registry here serves: runs requests off the
 * main thread and hands each result back on it, unless the request was cancelled meanwhile; either
 * way the listener hears that it finished.
 */
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = request.execute();
                } catch (Exception e) {
                    error = e;
                }
                final T finalResult = result;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request.isCanceled()) {
                            // no result for a cancelled request
                        } else if (finalError == null) {
                            listener.onSucceed(what, new Response<T>(finalResult));
                        } else {
                            listener.onFailed(what, finalError);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }
}
