/*
 * Per-question record with a c_qid, the user's answer string, edid, c_eid, status and an int
 * isRight flag.
 */
package com.seldevel.register.activity.accountant.bean;

public class UserRecordBean {
    public int c_qid;
    public String c_useranswer;
    public int edid;
    public int c_eid;
    public int c_status;
    public int isRight;
}
