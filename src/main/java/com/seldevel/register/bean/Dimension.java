package com.seldevel.register.bean;

/**
 * A width and height in pixels.
 */
public class Dimension {
    public int mWidth;
    public int mHeight;
}
