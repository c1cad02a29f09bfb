// Stand-in for OkGo (com.lzy.okgo) over OkHttp 3.14.9: only the members this app calls, doing the real work (see README).
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback implements Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
