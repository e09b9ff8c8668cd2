/*
 * Serializable page of ChapterQuestionBean items with NowPage, PageSize, MaxPage and RowCount
 * counters; its element type and PositionBean are also Serializable.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;
import java.util.List;

public class ChapterQuestionDataBean implements Serializable{
    public int NowPage;
    public int PageSize;
    public int MaxPage;
    public int RowCount;
    public List<ChapterQuestionBean> List;
}
