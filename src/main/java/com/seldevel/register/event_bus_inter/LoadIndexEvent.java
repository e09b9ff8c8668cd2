package com.seldevel.register.event_bus_inter;

/**
 * Posted when a native screen is left, so the portal shows the exam's page again.
 */
public class LoadIndexEvent {
}
