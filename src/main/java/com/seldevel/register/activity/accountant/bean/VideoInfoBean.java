/*
 * Serializable video detail record with every field of VideoListBean plus videoUrl and
 * videoUrl_LD; isCharge is a plain int and insertTime is a string, not a date.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

public class VideoInfoBean implements Serializable {
    public int vid;
    public int sectid;
    public int videoOrder;
    public String section;
    public String LEvu;
    public String insertTime;
    public int courseid;
    public String course;
    public String videoUrl;
    public String videoImg;
    public String videoUrl_LD;
    public String videoExplain;
    public String briefExplain;
    public int isCharge;
    public String teacherName;
}
