package com.seldevel.register.event_bus_inter;

/**
 * Posted by the portal when the user opens the collected questions.
 */
public class FavListEvent {
}
