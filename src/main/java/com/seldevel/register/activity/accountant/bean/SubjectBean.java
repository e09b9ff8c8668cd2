/*
 * Course id and name defaulting to 1 and an empty string, so a fresh instance always has a usable
 * id and a non-null name.
 */
package com.seldevel.register.activity.accountant.bean;

public class SubjectBean {
    public int courseid = 1;
    public String coursename = "";
}
