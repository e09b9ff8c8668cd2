/*
 * Holds an error code, message, status and version string, and carries a single NoteBean as Data.
 */
package com.seldevel.register.activity.accountant.bean;

public class NoteBaseBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public NoteBean Data;
}
