/*
 * Adapts OkHttp to FileDownloader's connection interface. The request builder collects headers and
 * the method until execute() makes one blocking call through the shared OkHttpUtils client. The
 * stored response then answers the queries for the code, the headers and the stream. Calls must
 * keep that order: getInputStream before execute throws a NullPointerException. ending() closes
 * the response, and Creator makes one such connection per URL.
 */
package com.seldevel.register.utils;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * FileDownloader's connection over the app's OkHttp client, so that the video downloads go to the
 * same server as every other call of the app.
 */
public class OkHttpDownloadConnection implements FileDownloadConnection {
    private final Request.Builder requestBuilder;
    private Response response;

    public OkHttpDownloadConnection(String url) {
        requestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean dispatchAddResumeOffset(String etag, long offset) {
        // Returns false every time, because this method adds no range header itself.
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return response.body().byteStream();
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        // Builds a throwaway request only to read the headers added so far.
        return requestBuilder.build().headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public boolean setRequestMethod(String method) {
        // A null body works for GET and HEAD. OkHttp's method() throws for POST and other methods
        // that require a body.
        requestBuilder.method(method, null);
        return true;
    }

    @Override
    public void execute() throws IOException {
        response = OkHttpUtils.getInstance().getOkHttpClient().newCall(requestBuilder.build()).execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        // Before execute(), or after it threw, this reports NO_RESPONSE_CODE instead of failing.
        return response == null ? NO_RESPONSE_CODE : response.code();
    }

    @Override
    public void ending() {
        // The response is null when execute() never ran or failed, so there is nothing to close.
        if (response != null) {
            response.close();
        }
    }

    public static class Creator implements FileDownloadHelper.ConnectionCreator {
        @Override
        public FileDownloadConnection create(String url) throws IOException {
            return new OkHttpDownloadConnection(url);
        }
    }
}
