/*
 * Serializable record of a c_sctid, a begin-time string, a status and a c_operid; unlike
 * ChapterBean it has no name field.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

public class ChapterRecordBean implements Serializable {
    public int c_sctid;
    public String c_begintime;
    public int c_status;
    public int c_operid;
}
