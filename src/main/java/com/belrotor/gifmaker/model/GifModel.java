package com.belrotor.gifmaker.model;

import android.graphics.Bitmap;

/**
 * One entry of the GIF list: a GIF file (with its small thumbnail) or a folder holding GIFs.
 */
public class GifModel {

    private String path;
    private boolean isDirectory;
    private Bitmap image;

    public GifModel(String path, boolean isDirectory, Bitmap image) {
        this.path = path;
        this.isDirectory = isDirectory;
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
