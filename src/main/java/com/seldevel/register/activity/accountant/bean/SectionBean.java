/*
 * Pairs a section name with its numeric sectid; CourseBean keeps a list of these in courseitem.
 */
package com.seldevel.register.activity.accountant.bean;

/**
 * 章节
 */
public class SectionBean {
    public String section;
    public int sectid;
}
