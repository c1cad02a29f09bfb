// Stand-in for OkGo (com.lzy.okgo) over OkHttp 3.14.9: only the members this app calls, doing the real work (see README).
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

/**
 * A request to one URL; R is the concrete request type.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request buildRequest();

    /**
     * Sends the request asynchronously; every callback runs on the main looper.
     */
    public void execute(Callback<T> callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> callback.onStart(this));
        OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(mainHandler, callback, new Response<>(null, -1, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                int code = rawResponse.code();
                try (rawResponse) {
                    if (!rawResponse.isSuccessful()) {
                        finish(mainHandler, callback, new Response<>(null, code,
                                new IOException("HTTP response code is " + code)), false);
                        return;
                    }
                    finish(mainHandler, callback, new Response<>(callback.convertResponse(rawResponse), code, null), true);
                } catch (Throwable t) {
                    finish(mainHandler, callback, new Response<>(null, code, t), false);
                }
            }
        });
    }

    private void finish(Handler mainHandler, Callback<T> callback, Response<T> response, boolean success) {
        mainHandler.post(() -> {
            if (success) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
