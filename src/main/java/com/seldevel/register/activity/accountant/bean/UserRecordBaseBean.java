/*
 * Holds an error code, message, status and version string, and carries one UserRecordDataBean as
 * Data.
 */
package com.seldevel.register.activity.accountant.bean;

public class UserRecordBaseBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public UserRecordDataBean Data;
}
