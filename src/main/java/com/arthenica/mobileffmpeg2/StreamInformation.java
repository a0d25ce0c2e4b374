/*
 * Holds two final string-to-string maps, each created empty in the constructor and not read or
 * written afterwards.
 */
package com.arthenica.mobileffmpeg2;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for storing stream information.
 *
 */
public class StreamInformation {

    private final Map<String, String> a;
    private final Map<String, String> b;

    public StreamInformation() {
        this.a = new HashMap<>();
        this.b = new HashMap<>();
    }

}
