/*
 * Empty class with a public no-argument constructor and no members.
 */
package com.quavador.dui.dds;

public class DdsPlaceholder {
    public DdsPlaceholder() {
    }
}
