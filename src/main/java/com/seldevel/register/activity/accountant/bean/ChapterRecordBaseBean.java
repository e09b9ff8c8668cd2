/*
 * Serializable holder with an error code, message, status and version string, whose Data is an
 * unpaged list of ChapterRecordBean entries.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;
import java.util.List;

public class ChapterRecordBaseBean implements Serializable{
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public List<ChapterRecordBean> Data;
}
