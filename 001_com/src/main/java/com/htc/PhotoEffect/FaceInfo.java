package com.htc.PhotoEffect;

/**
 * One face that the native face detection (libjni_fe.so) found: the corners of its box, top left
 * and bottom right, in pixels of the detected image. The native side builds these objects.
 */
public class FaceInfo {
    public FacePoint mPTLeftToTop;
    public FacePoint mPTRightToBottom;

    public static class FacePoint {
        private int mX;
        private int mY;

        public int GetPointX() {
            return mX;
        }

        public int GetPointY() {
            return mY;
        }
    }
}
