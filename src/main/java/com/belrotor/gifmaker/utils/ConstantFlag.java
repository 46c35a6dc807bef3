package com.belrotor.gifmaker.utils;

/**
 * Values shared between screens and their adapters.
 */
public class ConstantFlag {

    /**
     * Position of the effect picked on the filter screen; -1 while none is picked.
     */
    public static int selectedEffect = -1;
}
