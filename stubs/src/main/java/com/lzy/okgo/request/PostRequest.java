// Stand-in for OkGo (com.lzy.okgo) over OkHttp 3.14.9: only the members this app calls, doing the real work (see README).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private RequestBody mBody = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        super(url);
    }

    /**
     * Sends json as the application/json body.
     */
    public PostRequest<T> upJson(String json) {
        mBody = RequestBody.create(JSON, json);
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest() {
        return new okhttp3.Request.Builder().url(url).post(mBody).build();
    }
}
