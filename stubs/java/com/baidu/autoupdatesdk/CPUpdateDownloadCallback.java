// Stand-in for the Baidu auto-update SDK (CPUpdateDownloadCallback), written for this project.
package com.baidu.autoupdatesdk;

/**
 * Progress of a package download, reported on the main thread.
 */
public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long rcvLen, long fileSize);

    void onDownloadComplete(String path);

    void onFail(Throwable error, String content);

    void onStop();
}
