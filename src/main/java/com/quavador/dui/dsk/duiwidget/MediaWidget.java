/*
 * A DuiWidget of type media, so toString renders its children as content.
 */
package com.quavador.dui.dsk.duiwidget;

public class MediaWidget extends DuiWidget {
    public MediaWidget() {
        super("media");
    }
}
