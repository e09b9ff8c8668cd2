/*
 * Holds a server reply envelope whose Data payload arrives as a plain string.
 */
package com.seldevel.register.activity.bean;

public class AuthorityBean {
    public int Status;

    public String Ver;

    public String Data;

    public int ErrCode;

    public String ErrMsg;
}
