package com.jalravik.lib.image_filter;

/** The width and height of an image that the native rotate and crop give back; -1 each when they fail. */
public class MorphoImageSize {
    public int mWidth;
    public int mHeight;
}
