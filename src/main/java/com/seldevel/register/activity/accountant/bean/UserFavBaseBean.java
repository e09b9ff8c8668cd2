/*
 * Holds an error code, message, status and version string, and lists UserFavDataBean entries, each
 * holding only a c_qid.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class UserFavBaseBean {
    public List<UserFavDataBean> Data;
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
}
