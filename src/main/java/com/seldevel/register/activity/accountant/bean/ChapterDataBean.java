/*
 * Serializable page of ChapterBean items together with its NowPage, PageSize, MaxPage and RowCount
 * counters, which are plain ints with no checks tying them to the list's size.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;
import java.util.List;

public class ChapterDataBean implements Serializable{
    public int NowPage;
    public int PageSize;
    public int MaxPage;
    public int RowCount;
    public List<ChapterBean> List;
}
