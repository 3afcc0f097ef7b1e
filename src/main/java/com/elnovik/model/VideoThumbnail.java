package com.elnovik.model;

/**
 * Glide model for the thumbnail of a video item.
 */
public class VideoThumbnail {

    private final String videoUrl;

    public VideoThumbnail(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
