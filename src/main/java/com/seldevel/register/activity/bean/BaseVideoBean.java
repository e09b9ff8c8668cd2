/*
 * Holds a server reply envelope whose Data field carries a single VideoBean, marked Serializable.
 */
package com.seldevel.register.activity.bean;

import com.seldevel.register.activity.accountant.bean.VideoBean;

import java.io.Serializable;

public class BaseVideoBean implements Serializable{
    public int Status;

    public String Ver;

    public VideoBean Data;

    public int ErrCode;

    public String ErrMsg;
}
