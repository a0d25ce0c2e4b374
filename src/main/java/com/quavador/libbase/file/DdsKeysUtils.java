/*
 * Declares an empty utility class with no fields or methods.
 */
package com.quavador.libbase.file;

public class DdsKeysUtils {
}
