// Stand-in for OkGo (com.lzy.okgo) over OkHttp 3.14.9: only the members this app calls, doing the real work (see README).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Called on the main thread: onStart, then onSuccess (HTTP 2xx) or onError, then onFinish.
 * convertResponse runs on OkHttp's thread.
 */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
