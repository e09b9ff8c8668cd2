/*
 * Serializable holder pairing an error code, message, status and version string with one paged
 * ChapterDataBean payload in Data.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

public class BaseChapterBean implements Serializable{
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public ChapterDataBean Data;
}
