/*
 * Holds an error code, message, status and version string, and carries one NoteListBean page as
 * Data.
 */
package com.seldevel.register.activity.accountant.bean;

public class NoteListBaseBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public NoteListBean Data;
}
