package com.belrotor.gifmaker.model;

/**
 * One device image of the image picker grid.
 */
public class ImageInfo {

    public boolean isSelected;
    private String imagePath;

    public ImageInfo(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
