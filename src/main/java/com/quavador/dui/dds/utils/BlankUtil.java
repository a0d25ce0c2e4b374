/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavador.dui.dds.utils;

public class BlankUtil {
}
