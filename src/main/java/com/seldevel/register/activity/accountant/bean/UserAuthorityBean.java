/*
 * Record of an operid, a key type, an app key, and start and end times kept as strings, not parsed
 * dates.
 */
package com.seldevel.register.activity.accountant.bean;

public class UserAuthorityBean {
    public int operid;
    public int keyType;
    public int appKey;
    public String startTime;
    public String endTime;
}
