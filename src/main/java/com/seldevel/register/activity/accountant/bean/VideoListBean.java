/*
 * Serializable video list item holding ids, order, course and section names, an image,
 * explanations, an int charge flag and a teacher name; it has no video URL fields, which
 * VideoInfoBean adds.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

/**
 * 视频列表
 */
public class VideoListBean implements Serializable {
    public int vid;
    public int sectid;
    public int videoOrder;
    public String section;
    public String LEvu;
    public String insertTime;
    public int courseid;
    public String course;
    public String videoImg;
    public String videoExplain;
    public String briefExplain;
    public int isCharge;
    public String teacherName;
}
