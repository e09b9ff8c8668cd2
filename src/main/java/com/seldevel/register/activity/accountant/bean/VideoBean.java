/*
 * Serializable page of VideoListBean items with NowPage, PageSize, MaxPage and RowCount counters;
 * the field holding the items is named List.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;
import java.util.List;

public class VideoBean implements Serializable {
    public int NowPage;
    public int PageSize;
    public int MaxPage;
    public int RowCount;
    public List<VideoListBean> List;
}
