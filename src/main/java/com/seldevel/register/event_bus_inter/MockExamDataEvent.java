package com.seldevel.register.event_bus_inter;

import java.io.Serializable;

/**
 * Posted by the portal to start the mock exam sid; MockExamActivity reads it from the extra
 * "MockExamDataEvent". time is the exam length in ms.
 */
public class MockExamDataEvent implements Serializable {
    private String title;
    private int sid;
    private int operid;
    private int kid;
    private long time;

    public MockExamDataEvent(String title, int sid, int operid, int kid, long time) {
        this.title = title;
        this.sid = sid;
        this.operid = operid;
        this.kid = kid;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public int getSid() {
        return sid;
    }

    public int getOperid() {
        return operid;
    }

    public int getKid() {
        return kid;
    }

    public long getTime() {
        return time;
    }
}
