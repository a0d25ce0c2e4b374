/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.quavador.libbase;

public abstract class LibBase {
}
