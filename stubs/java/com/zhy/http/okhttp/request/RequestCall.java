// Stand-in for the okhttputils library (RequestCall), written for this project.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. Each execute() sends it again as a new asynchronous call; cancel() cancels
 * the latest one, whose callback is then not called.
 */
public class RequestCall {

    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * okhttputils also calls the callback's onBefore and onAfter around each request, but this
     * stub calls neither.
     */
    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        call = utils.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendError(utils, call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(utils, call, new IOException("HTTP " + response.code()
                                + " for " + call.request().url()), callback);
                        return;
                    }
                    final String body = response.body().string();
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            // A canceled call gets no callback in this stub, whereas okhttputils
                            // reports a cancellation through onError with an IOException.
                            if (!call.isCanceled()) {
                                callback.onResponse(body, 0);
                            }
                        }
                    });
                } catch (IOException e) {
                    sendError(utils, call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(OkHttpUtils utils, final Call call, final Exception e,
                                  final StringCallback callback) {
        utils.deliver(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, e, 0);
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
