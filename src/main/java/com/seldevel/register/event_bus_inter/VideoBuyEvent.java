package com.seldevel.register.event_bus_inter;

/**
 * Posted when the user asks about buying the paid videos of videoType.
 */
public class VideoBuyEvent {
    private int videoType;

    public VideoBuyEvent(int videoType) {
        this.videoType = videoType;
    }

    public int getVideoType() {
        return videoType;
    }
}
