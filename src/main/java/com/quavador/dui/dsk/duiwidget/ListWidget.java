/*
 * A DuiWidget of type list, whose children toString renders as content.
 */
package com.quavador.dui.dsk.duiwidget;

import java.util.ArrayList;

public class ListWidget extends DuiWidget{

    ArrayList<ContentWidget> items = new ArrayList<>();
    public ListWidget(){
        super("list");
    }
}
