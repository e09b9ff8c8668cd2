/*
 * Plays one video chosen from a list. initData builds the title from the VideoListBean and asks
 * the server for the video's details by vid; a valid response stores videoInfoBean and starts the
 * player. The download button works only once videoInfoBean is set. It records url→path and file
 * name→title in SPUtils, which LocalVideoListActivity reads, then starts a FileDownloader task.
 * The player is released whenever the screen pauses.
 */
package com.seldevel.register.activity.accountant;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.VideoInfoBaseBean;
import com.seldevel.register.activity.accountant.bean.VideoInfoBean;
import com.seldevel.register.activity.accountant.bean.VideoListBean;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.utils.SPUtils;
import com.seldevel.register.utils.Utils;
import com.seldevel.register.view.MJCVideoPlayerStandard;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import okhttp3.Call;

/**
 * Plays the video picked in VideoListActivity (extra videoListBean). Its address comes from the
 * server by vid; the download button saves it for the local cache list.
 */
public class VideoPlayerActivity extends BaseActivity {
    private Context mContext = this;
    private MJCVideoPlayerStandard videoPlayer;
    private Button button_download;
    private VideoListBean videoListBean;
    /**
     * Stays null until a valid server response arrives; download() checks for that.
     */
    private VideoInfoBean videoInfoBean;
    /**
     * Used both as the player's title and as the name saved for a download.
     */
    private String title = "";

    /**
     * 根据vid获取视频地址并播放
     */
    private void getVideoInfo() {
        // A GET to the host chosen by projectFlag plus the VideoInfo path, sent with the shared
        // header map.
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.VideoInfo)
                .addParams("vid", videoListBean.vid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("Exception", e.toString());
                        Utils.Toastshow(mContext, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.e("String", s);
                        try {
                            VideoInfoBaseBean vib = new Gson().fromJson(s, VideoInfoBaseBean.class);
                            // All three checks must pass; otherwise the server's ErrMsg is shown
                            // and the player stays idle.
                            if (vib.ErrCode == 0 && vib.Status == 0 && vib.Data != null) {
                                videoInfoBean = vib.Data;
                                videoPlayer.setUp(videoInfoBean.videoUrl, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, title);
                                videoPlayer.startButton.performClick();
                            } else {
                                Utils.Toastshow(mContext, vib.ErrMsg);
                            }
                        } catch (Exception e) {
                            // Also covers a response Gson cannot parse, and an empty body, for
                            // which fromJson returns null.
                            Utils.Toastshow(mContext, "数据解析出错!");
                        }
                    }
                });
    }

    /**
     * Saves url → file path in the download list and file name → title for the names, then starts
     * the download into FileDownloader's default folder.
     */
    private void download() {
        if (videoInfoBean == null || TextUtils.isEmpty(videoInfoBean.videoUrl)) {
            Utils.Toastshow(mContext, "视频地址获取中，请稍候");
            return;
        }
        String url = videoInfoBean.videoUrl;
        // A url that is already saved is not queued a second time.
        if (SPUtils.getAllURL(mContext).containsKey(url)) {
            Utils.Toastshow(mContext, "已在缓存列表中");
            return;
        }
        // The file name is the last part of the url; for example, ".../course/lesson1.mp4" gives
        // "lesson1.mp4".
        String[] names = url.split("/");
        String fileName = names[names.length - 1];
        // Saved directly under the download root, not in the .video folders, so the file appears
        // only in the flag 0 list.
        String path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + fileName;
        SPUtils.putURL(mContext, url, path);
        // LocalVideoListActivity.getName looks up this title by the same file name.
        new SPUtils(mContext).putVideoMap(fileName, title);
        // No listener is set here; LocalVideoListActivity attaches its own with replaceListener
        // while the task is running.
        FileDownloader.getImpl().create(url).setPath(path).start();
        Utils.Toastshow(mContext, "已加入缓存列表");
    }

    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_player);
    }

    @Override
    public void initView() {
        videoPlayer = (MJCVideoPlayerStandard) findViewById(R.id.videoPlayer);
        button_download = (Button) findViewById(R.id.button_download);
    }

    @Override
    public void initData() {
        // The bean is required: title and getVideoInfo both read it.
        videoListBean = (VideoListBean) getIntent().getSerializableExtra("videoListBean");
        // The list shows section as the title and videoExplain below it ("略" means none).
        title = videoListBean.section;
        if (!TextUtils.isEmpty(videoListBean.videoExplain) && !"略".equals(videoListBean.videoExplain)) {
            title = title + " " + videoListBean.videoExplain;
        }
        getVideoInfo();
    }

    @Override
    public void inEvent() {
        button_download.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.button_download:
                download();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves full screen first when the player is in it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the player stops playback when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
}
