// Stand-in for the Baidu auto-update SDK (BDAutoUpdateSDK), written for this project.
// It asks the update service through the OkHttp client of the okhttputils stand-in, so the
// "register.server" setting applies, and keeps downloaded packages in <files>/update/.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class BDAutoUpdateSDK {

    /**
     * In this stub the update check goes to this fixed address with only the package name and
     * version code in its query, while the Baidu SDK asks Baidu's own update service. The request
     * can reach a server at all only because the client comes from OkHttpUtils, whose interceptor
     * swaps the scheme, host and port for the "register.server" setting when that setting is not
     * empty.
     */
    private static final String UPDATE_URL = "http://update.autoupdate.example/api/AppUpdate";

    /** The reply of the update service; Data is null when there is no newer version. */
    private static class UpdateReply {
        AppUpdateInfo Data;
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int versionCode;
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            deliverCheck(callback, null, null);
            return;
        }
        HttpUrl url = HttpUrl.get(UPDATE_URL).newBuilder()
                .addQueryParameter("package", appContext.getPackageName())
                .addQueryParameter("versionCode", String.valueOf(versionCode))
                .build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliverCheck(callback, null, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppUpdateInfo info = null;
                        try {
                            if (response.isSuccessful()) {
                                UpdateReply reply = new Gson().fromJson(response.body().string(), UpdateReply.class);
                                info = reply == null ? null : reply.Data;
                            }
                        } catch (Exception e) {
                            info = null;
                        } finally {
                            response.close();
                        }
                        if (info == null) {
                            deliverCheck(callback, null, null);
                            return;
                        }
                        File file = packageFile(appContext, info);
                        if (file.isFile() && file.length() == info.size) {
                            String name = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
                            deliverCheck(callback, null, new AppUpdateInfoForInstall(
                                    file.getAbsolutePath(), info.versionName, name, info.changeLog));
                        } else {
                            deliverCheck(callback, info, null);
                        }
                    }
                });
    }

    public static void cpUpdateDownload(Context context, final AppUpdateInfo info,
                                        final CPUpdateDownloadCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.deliver(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        utils.getOkHttpClient().newCall(new Request.Builder().url(info.url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliverFail(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        File file = packageFile(appContext, info);
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code() + " for " + info.url);
                            }
                            file.getParentFile().mkdirs();
                            final long total = response.body().contentLength() >= 0
                                    ? response.body().contentLength() : info.size;
                            InputStream in = response.body().byteStream();
                            OutputStream out = new FileOutputStream(file);
                            try {
                                byte[] buffer = new byte[8192];
                                long received = 0;
                                int lastPercent = -1;
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, n);
                                    received += n;
                                    final int percent = total > 0 ? (int) (received * 100 / total) : 0;
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        final long rcvLen = received;
                                        utils.deliver(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onPercent(percent, rcvLen, total);
                                            }
                                        });
                                    }
                                }
                            } finally {
                                out.close();
                            }
                            final String path = file.getAbsolutePath();
                            utils.deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadComplete(path);
                                }
                            });
                        } catch (IOException e) {
                            file.delete();
                            deliverFail(callback, e);
                        } finally {
                            response.close();
                        }
                    }
                });
    }

    /**
     * Opens the system installer for the package at path.
     */
    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The package of a version, named after it, in the app's update folder.
     */
    private static File packageFile(Context context, AppUpdateInfo info) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(new File(dir, "update"), context.getPackageName() + "-" + info.versionName + ".apk");
    }

    private static void deliverCheck(final CPCheckUpdateCallback callback, final AppUpdateInfo info,
                                     final AppUpdateInfoForInstall infoForInstall) {
        OkHttpUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(info, infoForInstall);
            }
        });
    }

    private static void deliverFail(final CPUpdateDownloadCallback callback, final Exception e) {
        OkHttpUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                callback.onFail(e, e.getMessage());
            }
        });
    }
}
