package com.draralin.record.constant;

/**
 * Values shared at run time between the pen service and the screens.
 */
public class Constant {
    /** The current input level of the recording (drawn as the waveform's bar height). */
    public static float playbackSpeed = 0f;
    /** The latest recognised text, kept for the details screen. */
    public static String token = "";
    /** WeChat Pay app id; empty until the setting "wx_app_id" is filled (see SystemConfigConstant.init). */
    public static String wxAppId = "";
    /** The speech engine of the voice translator. */
    public static String brandName = "microsoft";
}
