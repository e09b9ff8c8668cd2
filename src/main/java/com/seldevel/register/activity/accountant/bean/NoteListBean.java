/*
 * One page of NoteBean items; its total count is kept in AllNum and its items in Data, not in the
 * RowCount and List fields that the other page beans use.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class NoteListBean {
    public int NowPage;
    public int PageSize;
    public int MaxPage;
    public int AllNum;
    public List<NoteBean> Data;
}
