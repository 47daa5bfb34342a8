/*
 * Stand-in for NoHttp (com.yolanda.nohttp), which no registry here serves: the parsed body of a
 * finished request.
 */
package com.yolanda.nohttp;

public class Response<T> {
    private final T result;

    public Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
