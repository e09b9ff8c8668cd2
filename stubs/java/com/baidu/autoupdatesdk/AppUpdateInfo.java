// Stand-in for the Baidu auto-update SDK (AppUpdateInfo), written for this project.
// The fields are the keys of the update service's reply Data.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    String versionName;
    int versionCode;
    long size;
    String changeLog;
    String url;

    public String getAppVersionName() {
        return versionName;
    }

    /**
     * The package size in bytes.
     */
    public long getAppSize() {
        return size;
    }

    public String getAppChangeLog() {
        return changeLog;
    }
}
