/*
 * Each method prepends one of four static prefix fields to the given name. For example,
 * h5UiName(main) returns h5UI_main and daemonName(main) returns daemon_main.
 */
package com.quavador.libbase.state;

public class PrefixNames {
    static String h5UiPrefix = "daemon_";
    static String daemonPrefix = "vprint_";
    static String vprintPrefix = "dms_";
    static String dmsPrefix = "h5UI_";

    public static String h5UiName(String name) {
        return dmsPrefix + name;
    }

    public static String daemonName(String name) {
        return h5UiPrefix + name;
    }

    public static String vprintName(String name) {
        return daemonPrefix + name;
    }

    public static String dmsName(String name) {
        return vprintPrefix + name;
    }
}
