/*
 * Holds an error code, message, status and version string, whose Data is a list of
 * UserAuthorityBean entries, each with its own start and end time strings.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class UserAuthorityBaseBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public List<UserAuthorityBean> Data;
}
