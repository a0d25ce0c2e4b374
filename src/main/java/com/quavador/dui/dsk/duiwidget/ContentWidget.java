/*
 * A DuiWidget whose type and duiWidget attributes are both content.
 */
package com.quavador.dui.dsk.duiwidget;

public class ContentWidget extends DuiWidget {
    public ContentWidget(){
        super("content");
    }
}
