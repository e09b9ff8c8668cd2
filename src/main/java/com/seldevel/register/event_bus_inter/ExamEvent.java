package com.seldevel.register.event_bus_inter;

/**
 * Posted by the portal when the user opens the chapter exercises (type: which kind).
 */
public class ExamEvent {
    private String userID;
    private int type;

    public ExamEvent(String userID, int type) {
        this.userID = userID;
        this.type = type;
    }

    public String getUserID() {
        return userID;
    }

    public int getType() {
        return type;
    }
}
