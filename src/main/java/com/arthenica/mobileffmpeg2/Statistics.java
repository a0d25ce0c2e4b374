package com.arthenica.mobileffmpeg2;

/**
 * Class for storing statistics data for FFmpeg.
 *
 */
public class Statistics {

    /**
     * Every field starts at zero until it is assigned.
     */
    private int f = 0;
    private float e = 0;
    private float g = 0;
    private long b = 0;
    private int d = 0;
    private double a = 0;
    private double c = 0;

}
