/*
 * Immutable pair filled by MyVideo from the DATA and DISPLAY_NAME columns of the video media
 * store.
 */
package com.belrotor.gifmaker.model;

/**
 * One device video of the video picker grid.
 */
public class VideoInfo {

    private String videoPath;
    private String videoName;

    public VideoInfo(String videoPath, String videoName) {
        this.videoPath = videoPath;
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoName() {
        return videoName;
    }
}
