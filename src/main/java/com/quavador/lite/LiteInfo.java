/*
 * Declares an empty class with no fields or methods.
 */
package com.quavador.lite;

public class LiteInfo {
}
