package com.seldevel.register.activity.LocalVideoPlay;

import java.io.File;

/**
 * One row of the local video list: a file, and for a download its url and state.
 * type: 0 local file; -1 not started (or paused); 1 running; -2 done; -3 waiting.
 */
public class LocalVideoBean {
    public File file;
    public String url;
    public int type;
    private boolean select = false;
    private int progress;
    private int total;

    public LocalVideoBean(File file, String url, int type) {
        this.file = file;
        this.url = url;
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
