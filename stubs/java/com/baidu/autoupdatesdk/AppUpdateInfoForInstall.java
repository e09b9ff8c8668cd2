// Stand-in for the Baidu auto-update SDK (AppUpdateInfoForInstall), written for this project.
// It describes a newer version whose package is already downloaded.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private final String installPath;
    private final String appVersionName;
    private final String appSName;
    private final String appChangeLog;

    AppUpdateInfoForInstall(String installPath, String appVersionName, String appSName, String appChangeLog) {
        this.installPath = installPath;
        this.appVersionName = appVersionName;
        this.appSName = appSName;
        this.appChangeLog = appChangeLog;
    }

    /**
     * The path of the downloaded package.
     */
    public String getInstallPath() {
        return installPath;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * The app's name (its label).
     */
    public String getAppSName() {
        return appSName;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
