package com.seldevel.register.event_bus_inter;

/**
 * Asks the portal to load url.
 */
public class LoadPageEvent {
    private String url;

    public LoadPageEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
