/*
 * Page of WrongQuestionBean items with NowPage, PageSize, MaxPage and RowCount counters; unlike
 * the chapter page beans, it is not Serializable.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class WrongQuestionDataBean {
    public int NowPage;
    public int PageSize;
    public int MaxPage;
    public int RowCount;
    public List<WrongQuestionBean> List;
}
