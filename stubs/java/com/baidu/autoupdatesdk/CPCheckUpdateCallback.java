// Stand-in for the Baidu auto-update SDK (CPCheckUpdateCallback), written for this project.
package com.baidu.autoupdatesdk;

/**
 * Called on the main thread with the newer version: AppUpdateInfoForInstall when its package is
 * already downloaded, else AppUpdateInfo. Both are null when there is none or the check failed.
 */
public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall);
}
