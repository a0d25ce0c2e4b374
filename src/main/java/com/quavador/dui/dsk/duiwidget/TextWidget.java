/*
 * A DuiWidget of type text, rendered from its attributes and extras only.
 */
package com.quavador.dui.dsk.duiwidget;

public class TextWidget extends DuiWidget {

    public TextWidget(){
        super("text");
    }
}
