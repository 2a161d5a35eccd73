package com.brasavik.rcs.core.ims.protocol.rtp.codec.video.h264.encoder;

/**
 * The settings that the native H.264 encoder reads when it starts (see NativeH264Encoder).
 */
public class NativeH264EncoderParams {
    private int frameWidth;
    private int frameHeight;
    private float frameRate;
    private int bitRate;
    private String profilesAndLevel;
    private int encMode;
    private boolean sceneDetection;
    private int iFrameInterval;

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setProfilesAndLevel(String profilesAndLevel) {
        this.profilesAndLevel = profilesAndLevel;
    }

    public void setEncMode(int encMode) {
        this.encMode = encMode;
    }

    public void setSceneDetection(boolean sceneDetection) {
        this.sceneDetection = sceneDetection;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }
}
