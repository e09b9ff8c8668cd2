package com.seldevel.register.my_enentbus;

/**
 * Posted when the result of a WeChat payment arrives.
 */
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
