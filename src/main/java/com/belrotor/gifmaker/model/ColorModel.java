/*
 * Holds a colour int and whether that swatch is the chosen one; they are 0 and false until set.
 */
package com.belrotor.gifmaker.model;

/**
 * One swatch of the text colour grid.
 */
public class ColorModel {

    private int color;
    private boolean selected;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
