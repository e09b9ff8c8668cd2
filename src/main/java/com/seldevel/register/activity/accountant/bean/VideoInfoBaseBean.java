/*
 * Serializable holder with an error code, message, status and version string, carrying one
 * VideoInfoBean as Data.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

public class VideoInfoBaseBean implements Serializable {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public VideoInfoBean Data;
}
