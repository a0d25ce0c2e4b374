/*
 * Shares the system line separator with subclasses; JsonLog splits output on it.
 */
package com.quavador.ailog;

abstract public class Constant {
    protected static final String lineSeparator = System.getProperty("line.separator");
}
