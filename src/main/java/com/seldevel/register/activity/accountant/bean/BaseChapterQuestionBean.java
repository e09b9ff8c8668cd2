/*
 * Carries the same error code, message, status and version fields as BaseChapterBean, but its Data
 * is a ChapterQuestionDataBean page, and this class is not Serializable.
 */
package com.seldevel.register.activity.accountant.bean;

public class BaseChapterQuestionBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public ChapterQuestionDataBean Data;
}
