/*
 * Home screen with seven entries that open exam sections in BrowserActivity, plus one entry for
 * the local cached video list. It also runs a Baidu auto-update check at startup, sizes the banner
 * from the screen width and exits the app on a double back press. initLayout registers the
 * activity with HRapplication, sets the layout and starts the update check.
 * MyCPCheckUpdateCallback decides whether showDialog appears, and the dialog's buttons install,
 * download through UpdateDownloadCallback, dismiss, or store the version to ignore. The ignored
 * version is kept in SPUtils under the key "Verson" and compared on later checks.
 */
package com.seldevel.register.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.liulishuo.filedownloader.FileDownloader;
import com.seldevel.register.R;
import com.seldevel.register.activity.LocalVideoPlay.LocalVideoListActivity;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.bean.Dimension;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.utils.L;
import com.seldevel.register.utils.SPUtils;
import com.seldevel.register.utils.Utils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    private LinearLayout ll_kj_work;//会计从业资格
    private LinearLayout ll_kj_first;//初级会计职称
    private LinearLayout ll_kj_second;//中级会计职称
    private LinearLayout ll_kj_zhuce;//注册会计师
    private LinearLayout ll_kj_zquan;//证券从业资格
    private LinearLayout ll_kj_qihuo;//期货从业资格
    private LinearLayout ll_kj_jijin;//基金从业资格
    private LinearLayout layout_local_cache;
    private ImageView imageView_banner;
    /**
     * Static, so all instances share the pending-exit flag; it is true only during the two seconds
     * after a first back press.
     */
    private static Boolean isExit = false;
    private Context mContext = this;
    /**
     * Guards onWindowFocusChanged so the banner height is set once, on the first focus gain.
     */
    private boolean isSetParams = false;
    /**
     * Version name shown in the most recent dialog; the ignore button saves this value.
     */
    private String VersionName = "";
    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);//管理activity
        setContentView(R.layout.activity_main);
        // Starts the update check right after the layout is set; its callback may show a dialog
        // built on this activity.
        checkVersion();
    }

    @Override
    public void initView() {
        ll_kj_work = (LinearLayout) findViewById(R.id.layout_kj_work);
        ll_kj_first = (LinearLayout) findViewById(R.id.layout_kj_first);
        ll_kj_second = (LinearLayout) findViewById(R.id.layout_kj_second);
        ll_kj_zhuce = (LinearLayout) findViewById(R.id.layout_kj_zhuce);
        ll_kj_zquan = (LinearLayout) findViewById(R.id.layout_kj_zquan);
        ll_kj_qihuo = (LinearLayout) findViewById(R.id.layout_kj_qihuo);
        ll_kj_jijin = (LinearLayout) findViewById(R.id.layout_kj_jijin);
        layout_local_cache = (LinearLayout) findViewById(R.id.layout_local_cache);
        imageView_banner = (ImageView) findViewById(R.id.imageView_banner);
    }

    @Override
    public void initData() {

    }

    @Override
    public void inEvent() {
        // All eight entries share this activity as their click listener; widgetClick has one case
        // per id.
        ll_kj_work.setOnClickListener(this);
        ll_kj_first.setOnClickListener(this);
        ll_kj_second.setOnClickListener(this);
        ll_kj_zhuce.setOnClickListener(this);
        ll_kj_zquan.setOnClickListener(this);
        ll_kj_qihuo.setOnClickListener(this);
        ll_kj_jijin.setOnClickListener(this);
        layout_local_cache.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        // Each exam entry opens BrowserActivity with its own URL and title, and the local cache
        // entry opens LocalVideoListActivity instead. Ids not listed here are ignored.
        switch (v.getId()){
            case R.id.layout_kj_work://会计从业资格
                Goto("https://cy.kaoshi.example","会计从业资格");
                break;
            case R.id.layout_kj_first://初级会计职称
                Goto("http://cj.kaoshi.example","初级会计职称");
                break;
            case R.id.layout_kj_second://中级会计职称
                Goto("http://zj.kaoshi.example","中级会计职称");
                break;
            case R.id.layout_kj_zhuce://注册会计师
                Goto("http://zk.kaoshi.example/","注册会计师");
                break;
            case R.id.layout_kj_zquan://证券从业资格
                Goto("http://zq.kaoshi.example","证券从业资格");
                break;
            case R.id.layout_kj_qihuo://期货从业资格
                Goto("http://qh.kaoshi.example","期货从业资格");
                break;
            case R.id.layout_kj_jijin://基金从业资格
                Goto("http://jj.kaoshi.example","基金从业资格");
                break;
            case R.id.layout_local_cache:
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LocalVideoListActivity.class);
                startActivity(intent);
                break;

        }
    }


    /**
     * Passes the page through the "web_url" and "web_title" extras, so BrowserActivity must read
     * these same keys.
     */
    private void Goto(String url,String title){
        Intent intent = new Intent();
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        intent.setClass(MainActivity.this, BrowserActivity.class);
        startActivity(intent);
    }

    //检查更新
    private void checkVersion() {
        // The result of the check arrives in MyCPCheckUpdateCallback.
        BDAutoUpdateSDK.cpUpdateCheck(getApplicationContext(), new MyCPCheckUpdateCallback());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key. A back press is first routed to exitBy2Click, which either
        // arms the exit or ends the application.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitBy2Click();
            return false;
        }
        return false;
    }

    /**
     * 双击返回退出
     */
    private void exitBy2Click() {
        // A first press arms the flag and starts a one-shot timer. A second press before the timer
        // clears the flag pauses all FileDownloader tasks and calls HRapplication's exit. Example:
        // presses one second apart exit the app, while presses three seconds apart only show the
        // toast twice.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; cancelling the timer ends that thread after
                    // this single run.
                    isExit = false; // 取消退出
                    tExit.cancel(); // 结束计时线程
                }
            }, 2000); // 2秒后取消退出状态

        } else {
            FileDownloader.getImpl().pauseAll();//停止下载
            HRapplication.getInstance().exit();
        }
    }


    //百度更新
    /**
     * 检查更新的回调在这里处理.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
            //返回值分两种：一种是AppUpdateInfo,一种是AppUpdateInfoForInstall.

            String thisService_Version = "";
            //有更新信息时才处理
            if (appUpdateInfo != null || appUpdateInfoForInstall != null) {
                // Uses the version of an already downloaded package when its install path is
                // non-empty, and otherwise the version from the online info.
                if (appUpdateInfoForInstall != null&&!TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())){
                    thisService_Version = appUpdateInfoForInstall.getAppVersionName();
                }else if (appUpdateInfo != null) {
                    thisService_Version = appUpdateInfo.getAppVersionName();
                }

                // The dialog shows when no version has ever been ignored, or when the server
                // version differs from the ignored one. Example: with "2.1" stored, a server
                // version of "2.1" shows nothing and "2.2" shows the dialog.
                if (!SPUtils.contains(getApplicationContext(), "Verson")){
                    showDialog(appUpdateInfo, appUpdateInfoForInstall);
                }else {
                    if (!SPUtils.get(getApplicationContext(), "Verson", "").equals(thisService_Version)){
                        L.v("-----Server");
                        showDialog(appUpdateInfo, appUpdateInfoForInstall);
                    }
                }
            }
        }
    }


    //显示版本升级信息
    private void showDialog(final AppUpdateInfo appUpdateInfo,
                            final AppUpdateInfoForInstall appUpdateInfoForInstall) {
        // Inflated with a null parent; the AlertDialog then hosts it as its custom view.
        LinearLayout dlgBdpUpdate = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.bdp_update_activity_confirm_dialog, null);

        ((TextView)dlgBdpUpdate.findViewById(R.id.txt_title)).setText("发现新版本");
        TextView tv_main_tip = (TextView) dlgBdpUpdate.findViewById(R.id.txt_main_tip);
        TextView tv_context = (TextView) dlgBdpUpdate.findViewById(R.id.txt_minor_tip);
        Button bt_action= (Button) dlgBdpUpdate.findViewById(R.id.btn_action_1);
        TextView tv_action= (TextView) dlgBdpUpdate.findViewById(R.id.txt_action_2);
        TextView tv_action2= (TextView) dlgBdpUpdate.findViewById(R.id.txt_action_3);

        // Uses the same precedence as the check callback, so a downloaded package wins. Its line
        // shows the current version, the new version and the app name, while the online branch
        // shows the download size from getSize instead.
        if (appUpdateInfoForInstall!=null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())){
            tv_main_tip.setText(HRapplication.getVerName(this) +" ——> "+appUpdateInfoForInstall.getAppVersionName() + appUpdateInfoForInstall.getAppSName() );
            VersionName = appUpdateInfoForInstall.getAppVersionName();
            tv_context.setText("更新内容：\n"+appUpdateInfoForInstall.getAppChangeLog());
        }else if (appUpdateInfo != null){
            tv_main_tip.setText(HRapplication.getVerName(this) +" ——> "+appUpdateInfo.getAppVersionName()  +" / "+getSize(appUpdateInfo.getAppSize()));
            VersionName = appUpdateInfo.getAppVersionName();
            tv_context.setText("更新内容：\n"+appUpdateInfo.getAppChangeLog());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dlgBdpUpdate);
        // The dialog is final so the three button listeners below can dismiss it.
        final Dialog dialog  =  builder.create();
        dialog.show();

        /**立即更新*/
        bt_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs directly when the package is already on disk. Otherwise it starts a
                // download, and UpdateDownloadCallback installs the package when that download
                // completes. The dialog is dismissed in either case.
                if (appUpdateInfoForInstall != null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())) {
                    //安装包已经下载 直接安装
                    BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(),
                            appUpdateInfoForInstall.getInstallPath());

                } else if (appUpdateInfo != null) {
                    //开始下载安装包
                    BDAutoUpdateSDK.cpUpdateDownload(getApplicationContext(), appUpdateInfo,
                            new UpdateDownloadCallback());
                }
                dialog.dismiss();
            }
        });
        /**取消*/
        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        /**忽略该版本*/
        tv_action2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the version from the most recent showDialog call, so later checks for that
                // same version stay silent until the server offers a different one.
                SPUtils.put(getApplicationContext(),"Verson",VersionName);
                L.v("------保存"+SPUtils.get(getApplicationContext(),"Verson",""));
                dialog.dismiss();
            }
        });
    }


    //换算单位
    private String getSize(long size){
        // Divides the byte count by 1048576 and keeps two decimals. Example: 5242880 gives "5.00M"
        // and 1572864 gives "1.50M".
        float num = size/(1024*1024f);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(num) + "M";
    }

    //下载监听
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

        @Override
        public void onDownloadComplete(String path) {
            // Installs as soon as the download finishes; the other callbacks only log.
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), path);
            L.v("-----onDownloadComplete");
        }

        @Override
        public void onStart() {
            L.v("-----onStart");
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            L.v("-----onPercent"+percent);
        }

        @Override
        public void onFail(Throwable error, String content) {
            L.v("-----onFail");
        }

        @Override
        public void onStop() {
            L.v("-----onStop");
        }
    }

    /*
* 设置轮播图以屏幕宽度为基准 设置高度 比率 2.4：1
* */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Height is width divided by 2.4, using mWidth from Utils.getAreaThree. Example: a width
        // of 1080 gives 450, and because the int cast drops the fraction, 1000 gives 416.
        if (hasFocus && !isSetParams) {
            Dimension d = Utils.getAreaThree(MainActivity.this);
            int w = d.mWidth;
            int h = (int) (w/2.4);
            // FILL_PARENT makes the width match the parent, and the computed height keeps the
            // 2.4:1 ratio.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h);
            imageView_banner.setLayoutParams(params);
            isSetParams = true;
        }
    }
}
