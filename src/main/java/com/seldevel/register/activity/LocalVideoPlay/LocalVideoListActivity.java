/*
 * Lists cached videos as LocalVideoBean rows. initList builds the rows from one of two sources:
 * the saved url→path map, with the status and bytes FileDownloader reports, or a plain folder
 * listing. One FileDownloadListener copies every download callback into the row whose url matches,
 * through update. Row taps, the download button and long presses act on the same fileList the
 * adapter shows. initList replaces that list and hands it to the adapter, so handlers always read
 * the field. initData has to read flag and create the adapter before its first call to initList.
 */
package com.seldevel.register.activity.LocalVideoPlay;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.seldevel.register.R;
import com.seldevel.register.activity.LocalVideoPlay.adapter.LocalVideoListRVAdapter;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.listener.OnItemClickListener;
import com.seldevel.register.utils.SPUtils;
import com.seldevel.register.utils.Utils;
import com.seldevel.register.view.MJCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Cached videos. Extra flag: 0 (default) the downloads saved in SPUtils, 1 the files of the
 * CJKJSW folder, 2 the files of the CJJJFJC folder (both under .video of FileDownloader's root).
 * A tap plays a finished file, the row's button starts or pauses its download, a long press
 * enters edit mode where the selected rows can be deleted.
 */
public class LocalVideoListActivity extends BaseActivity {
    /**
     * Set when the activity is constructed; it is the activity itself, used for toasts and
     * SPUtils.
     */
    private Context mContext = this;
    private TextView textView_title;
    private TextView textView_delete;
    private MJCVideoPlayerStandard videoPlayer;
    private RecyclerView recyclerView;
    private LocalVideoListRVAdapter adapter;
    /**
     * The rows the adapter shows. initList swaps in a new list each time, so handlers read this
     * field rather than keep a reference to an older list.
     */
    private List<LocalVideoBean> fileList = new ArrayList<>();
    private SPUtils spUtils;
    /**
     * Chooses the source initList reads; it is set from the intent in initData.
     */
    private int flag = 0;

    /**
     * FileDownloader status → row type: pending (queued) -3, on the way 1, completed -2, anything
     * else (unknown, paused, error) -1.
     */
    private int getType(int status) {
        switch (status) {
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
            case FileDownloadStatus.pending:
                return -3;
            case FileDownloadStatus.started:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.blockComplete:
            case FileDownloadStatus.retry:
                return 1;
            case FileDownloadStatus.completed:
                return -2;
            default:
                return -1;
        }
    }

    /**
     * Rebuilds every row from storage each time it runs; nothing from the previous list is kept.
     */
    private void initList() {
        fileList = new ArrayList<>();
        if (flag == 0) {
            // Each key is a download url and each value is its file path; String.valueOf accepts
            // whatever type the value was stored as.
            Map<String, ?> urls = SPUtils.getAllURL(mContext);
            if (urls != null) {
                for (Map.Entry<String, ?> entry : urls.entrySet()) {
                    String url = entry.getKey();
                    String path = String.valueOf(entry.getValue());
                    LocalVideoBean bean = new LocalVideoBean(new File(path), url,
                            getType(FileDownloader.getImpl().getStatus(url, path)));
                    // The same id FileDownloader gives a task for this url and path, so soFar and
                    // total are that task's byte counts.
                    int id = FileDownloadUtils.generateId(url, path);
                    bean.setProgress((int) FileDownloader.getImpl().getSoFar(id));
                    bean.setTotal((int) FileDownloader.getImpl().getTotal(id));
                    // A download still on the way reports to this screen from now on.
                    if (bean.type == 1 || bean.type == -3) {
                        // replaceListener is used only for running or queued rows; other rows get
                        // a listener again when the button restarts them.
                        FileDownloader.getImpl().replaceListener(url, path, downloadListener);
                    }
                    fileList.add(bean);
                }
            }
        } else {
            // For flag 1 this is <root>/.video/CJKJSW; for flag 2, <root>/.video/CJJJFJC.
            File dir = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + ".video"
                    + File.separator + (flag == 1 ? HRapplication.CJKJSW : HRapplication.CJJJFJC));
            // listFiles returns null when the folder is missing, and the check below then leaves
            // the list empty.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Subfolders are skipped; only plain files become rows.
                    if (file.isFile()) {
                        // A folder file has no url and is type 0, so it can only be played or
                        // deleted.
                        fileList.add(new LocalVideoBean(file, null, 0));
                    }
                }
            }
        }
        adapter.setList(fileList);
    }

    /**
     * Returns the first row whose url matches, or -1. Rows from a folder have a null url, and
     * url.equals(null) is false, so those rows never match.
     */
    private int indexOf(String url) {
        for (int i = 0; i < fileList.size(); i++) {
            if (url.equals(fileList.get(i).url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes a download's state into its row and redraws that row.
     */
    private void update(BaseDownloadTask task, int type, int soFar, int total) {
        // A callback carries the task, not a row, so the row is found by url. After initList has
        // rebuilt the list, a url that is no longer there gives -1 and the callback is ignored.
        int position = indexOf(task.getUrl());
        if (position >= 0) {
            LocalVideoBean bean = fileList.get(position);
            bean.type = type;
            // started, completed and error pass 0, 0, so the bytes shown last are kept; only a
            // callback with a positive total overwrites them.
            if (total > 0) {
                bean.setProgress(soFar);
                bean.setTotal(total);
            }
            adapter.setList(fileList, position);
        }
    }

    /**
     * A single listener serves every task this screen starts, or takes over in initList. Each
     * callback only sets the row's type: pending -3, started and progress 1, completed -2, paused
     * and error -1.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update(task, -3, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            update(task, 1, 0, 0);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update(task, 1, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            update(task, -2, 0, 0);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update(task, -1, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            update(task, -1, 0, 0);
            Utils.Toastshow(mContext, "下载失败!");
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * VideoPlayerActivity stores the title under the file name; when getVideoMap gives an empty
     * string, the file name is shown instead.
     */
    private String getName(File file) {
        String name = spUtils.getVideoMap(file.getName());
        return "".equals(name) ? file.getName() : name;
    }

    private void play(LocalVideoBean bean) {
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setUp(Uri.fromFile(bean.file).toString(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, getName(bean.file));
        // Clicking the start button plays the video at once, with no extra tap.
        videoPlayer.startButton.performClick();
    }

    /**
     * Leaving edit mode clears every selection, so the next edit starts with nothing selected.
     */
    private void setEdit(boolean edit) {
        if (!edit) {
            for (LocalVideoBean bean : fileList) {
                bean.setSelect(false);
            }
        }
        textView_delete.setVisibility(edit ? View.VISIBLE : View.GONE);
        adapter.setIsEditModel(edit);
    }

    /**
     * Deletes the selected files; for downloads also the task data and the saved entries.
     */
    private void deleteSelected() {
        for (LocalVideoBean bean : fileList) {
            if (bean.isSelect()) {
                if (flag == 0) {
                    String path = bean.file.getAbsolutePath();
                    // The saved entries are found with the row's url and path, so they are removed
                    // here, before the file itself is deleted.
                    FileDownloader.getImpl().clear(FileDownloadUtils.generateId(bean.url, path), path);
                    SPUtils.removeURL(mContext, bean.url);
                    spUtils.removeVideoMap(bean.file.getName());
                }
                // For flag 1 and 2, only the file on disk is removed.
                bean.file.delete();
            }
        }
        // The player is stopped and hidden before the list is rebuilt, because the file it was
        // playing may be one of those deleted.
        JCVideoPlayer.releaseAllVideos();
        videoPlayer.setVisibility(View.GONE);
        setEdit(false);
        // The list is reread from storage instead of removing rows one by one.
        initList();
    }

    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_local_video_list);
    }

    @Override
    public void initView() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_delete = (TextView) findViewById(R.id.textView_delete);
        videoPlayer = (MJCVideoPlayerStandard) findViewById(R.id.videoPlayer);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        spUtils = new SPUtils(mContext);
        // Must be read before initList, which picks its source from flag.
        flag = getIntent().getIntExtra("flag", 0);
        switch (flag) {
            case 1:
                textView_title.setText("初级会计实务");
                break;
            case 2:
                textView_title.setText("初级经济法基础");
                break;
            default:
                textView_title.setText("我的下载");
                break;
        }
        // The adapter must exist before initList runs, because initList ends with adapter.setList.
        adapter = new LocalVideoListRVAdapter(mContext, fileList);
        recyclerView.setAdapter(adapter);
        initList();
    }

    @Override
    public void inEvent() {
        // Clicks on the delete button reach widgetClick through BaseActivity.onClick.
        textView_delete.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a position outside the current list, such as one left over from before a
                // rebuild.
                if (position < 0 || position >= fileList.size()) {
                    return;
                }
                LocalVideoBean bean = fileList.get(position);
                // In edit mode a tap only toggles the row's selection.
                if (adapter.getIsEditModel()) {
                    bean.setSelect(!bean.isSelect());
                    adapter.notifyItemChanged(position);
                } else if (bean.type == 0 || bean.type == -2) {
                    play(bean);
                } else {
                    Utils.Toastshow(mContext, "视频还未下载完成");
                }
            }
        });
        adapter.setDownloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores the row position as the button's tag.
                int position = (Integer) v.getTag();
                if (position >= fileList.size()) {
                    return;
                }
                LocalVideoBean bean = fileList.get(position);
                String path = bean.file.getAbsolutePath();
                // Pausing a running or queued task leads to the paused callback, which sets the
                // row back to -1.
                if (bean.type == 1 || bean.type == -3) {
                    FileDownloader.getImpl().pause(FileDownloadUtils.generateId(bean.url, path));
                } else if (bean.type == -1) {
                    // The row shows as waiting at once, before the pending callback arrives.
                    bean.type = -3;
                    adapter.setList(fileList, position);
                    // Uses the url and path saved for this row, so the task gets the id initList
                    // computes, and its callbacks find this row through update.
                    FileDownloader.getImpl().create(bean.url).setPath(path).setListener(downloadListener).start();
                } else if (bean.type == -2) {
                    play(bean);
                }
            }
        });
        adapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((LocalVideoBean) v.getTag()).setSelect(true);
                // The long-pressed row, taken from the view's tag, is already selected when edit
                // mode opens.
                setEdit(true);
                return true;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.textView_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full-screen playback, then leaves edit mode, and only after both
        // closes the screen.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        if (adapter.getIsEditModel()) {
            setEdit(false);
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
