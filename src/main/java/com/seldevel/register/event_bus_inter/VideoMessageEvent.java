/*
 * Carries, without setters, what the portal sends when the user opens a project's videos: the
 * project flag, the user's id and, optionally, the kind of video.
 */
package com.seldevel.register.event_bus_inter;

/**
 * Posted by the portal when the user opens the videos of a project.
 */
public class VideoMessageEvent {
    private String projectFlag;
    private String userID;
    private int videoType;

    /**
     * Leaves videoType at the int default 0, so getVideoType() returns 0 for events built this
     * way.
     */
    public VideoMessageEvent(String projectFlag, String userID) {
        this.projectFlag = projectFlag;
        this.userID = userID;
    }

    public VideoMessageEvent(String projectFlag, String userID, int videoType) {
        this.projectFlag = projectFlag;
        this.userID = userID;
        this.videoType = videoType;
    }

    public String getProjectFlag() {
        return projectFlag;
    }

    public String getUserID() {
        return userID;
    }

    public int getVideoType() {
        return videoType;
    }
}
