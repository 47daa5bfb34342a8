/*
 * Stand-in for NoHttp (com.yolanda.nohttp), which no registry here serves: what a RequestQueue
 * hands its results to, on the main thread.
 */
package com.yolanda.nohttp;

public interface OnResponseListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Exception exception);

    void onFinish(int what);
}
