/*
 * Record keyed by c_eid and c_sctid, with status, name, begin and end time strings, a nowQuestion
 * index and a list of UserRecordBean details in examDetail.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class UserRecordDataBean {
    public int c_eid;
    public int c_sctid;
    public int c_status;
    public String c_begintime;
    public String c_sctname;
    public String c_endTime;
    public int nowQuestion;
    public List<UserRecordBean> examDetail;
}
