/*
 * Serializable chapter item with a numeric c_sctid, a name, a begin-time kept as a string, and an
 * integer status.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

public class ChapterBean implements Serializable {
    public int c_sctid;
    public String c_sctname;
    public String c_begintime;
    public int c_status;
}
