/*
 * Its Data is a plain list of ChapterBean items, unlike BaseChapterBean, which wraps them in a
 * paged ChapterDataBean.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class CollectionChapterBaseBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public List<ChapterBean> Data;
}
