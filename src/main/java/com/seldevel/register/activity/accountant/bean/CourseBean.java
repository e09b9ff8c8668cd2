/*
 * Groups a course name and numeric courseid with the list of SectionBean entries kept in
 * courseitem.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

/**
 * 科目
 */
public class CourseBean {
    public String course;
    public int courseid;
    public List<SectionBean> courseitem;
}
