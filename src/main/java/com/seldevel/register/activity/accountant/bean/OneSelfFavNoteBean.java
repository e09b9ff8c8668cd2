/*
 * Holds an error code, message, status and version string, with Data as a raw int array rather
 * than a list of beans.
 */
package com.seldevel.register.activity.accountant.bean;

public class OneSelfFavNoteBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public int[] Data;
}
