package com.elnovik.model;

/**
 * The chosen image of an item (a Glide model) with the layout type it suits.
 */
public class Photo {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SMALL = 1;
    public static final int TYPE_LARGE = 2;
    public static final int TYPE_VIDEO = 3;

    // Narrower images look blurred when stretched over the full row
    static final int LARGE_MIN_WIDTH = 400;

    private final String imageUrl;
    private int type = TYPE_NONE;

    public Photo(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * A width or height of -1 means no usable image and 0 an image of unknown size.
     */
    public void setType(int durationSeconds, int width, int height) {
        if (durationSeconds > 0) {
            type = TYPE_VIDEO;
        } else if (width < 0 || height < 0) {
            type = TYPE_NONE;
        } else if (width >= LARGE_MIN_WIDTH) {
            type = TYPE_LARGE;
        } else {
            type = TYPE_SMALL;
        }
    }
}
