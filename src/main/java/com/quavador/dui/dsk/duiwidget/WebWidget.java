/*
 * A DuiWidget of type web; toString adds no count or content for it.
 */
package com.quavador.dui.dsk.duiwidget;

import java.util.ArrayList;

public class WebWidget extends DuiWidget{

    ArrayList<ContentWidget> items = new ArrayList<>();
    public WebWidget(){
        super("web");
    }
}
