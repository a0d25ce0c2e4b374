/*
 * Holds a string-to-string map and a list of StreamInformation objects, both created empty by the
 * constructor and not touched afterwards.
 */
package com.arthenica.mobileffmpeg2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for storing media information.
 *
 */
public class MediaInformation {

    private Map<String, String> a;
    private List<StreamInformation> b;

    public MediaInformation() {
        a = new HashMap<>();
        b = new ArrayList<>();
    }


}
