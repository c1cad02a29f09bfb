// Stand-in for OkGo (com.lzy.okgo) over OkHttp 3.14.9: only the members this app calls, doing the real work (see README).
package com.lzy.okgo.model;

/**
 * Result of a request: the converted body (null on errors), the HTTP code (-1 when no response
 * arrived) and the exception of a failed request.
 */
public class Response<T> {
    private final T mBody;
    private final int mCode;
    private final Throwable mException;

    public Response(T body, int code, Throwable exception) {
        mBody = body;
        mCode = code;
        mException = exception;
    }

    public T body() {
        return mBody;
    }

    public int code() {
        return mCode;
    }

    public Throwable getException() {
        return mException;
    }
}
