/*
 * Holds an error code, message, status and version string, and carries one WrongQuestionDataBean
 * page as Data.
 */
package com.seldevel.register.activity.accountant.bean;

public class WrongQuestionBaseBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public WrongQuestionDataBean Data;
}
