// Stand-in for the okhttputils library (StringCallback), written for this project.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Receives the reply body as a string, or the failure; both on the main thread.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
