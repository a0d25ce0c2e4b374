/*
 * Builds a JSON-like text description of a UI widget from a map of attributes, a map of extras and
 * a list of child widgets. toString first folds the extras in, and for list and media types the
 * children too, then renders the attributes through WidgetMap's own formatter. Subclasses only
 * choose the type string.
 */
package com.quavador.dui.dsk.duiwidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DuiWidget {

    /**
     * Starts with type and duiWidget. Each toString call may add or replace extra, count and
     * content here.
     */
    private Map<String,Object> attributes = new WidgetMap<>();

    private Map<String,Object> extras = new WidgetMap<>();

    /**
     * Package-visible so same-package code can add children, which only list and media types
     * render.
     */
    ArrayList<DuiWidget> children = new WidgetArray();

    public DuiWidget(String type) {
        attributes.put("type",type);
        attributes.put("duiWidget",type);
    }

    @Override
    public String toString() {
        // Extras are nested under extra only when there is at least one, so an empty extras map
        // leaves no key.
        if(extras.size() > 0){
            attributes.put("extra",extras);
        }
        String type = (String) attributes.get("type");
        // A list with two children, for example, gets count 2 and a content entry holding both.
        if("list".equals(type) || "media".equals(type)){
            // A plain ArrayList copy renders content in the standard [a, b] form, each child
            // through its own toString.
            ArrayList attrs= new ArrayList(children);
            attributes.put("count",attrs.size());
            attributes.put("content",attrs);
        }
        return attributes.toString();
    }

    /**
     * Keys come out in HashMap iteration order, which is not fixed. String values are quoted;
     * other values, including a nested extras map, use their own toString.
     */
    private class WidgetMap<S,O> extends HashMap<String, Object> {

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            str.append("{");
            Iterator iterator = keySet().iterator();
            while (iterator.hasNext()){
                String key = (String) iterator.next();
                Object object = get(key);;
                str.append("\"");
                str.append(key);
                str.append("\":");
                if(object instanceof String){
                    str.append("\"");
                    str.append(object);
                    str.append("\"");
                }else {
                    str.append(object);
                }
                if(iterator.hasNext()){
                    str.append(",");
                }
            }
            str.append("}");
            return str.toString();
        }
    }

    public class WidgetArray<O> extends ArrayList<DuiWidget> {
        public String toString(){
            StringBuilder str = new StringBuilder();
            str.append("[");
            for(int i=0;i<this.size();i++){
                Object object = this.get(i);
                str.append("{");
                str.append(object);
                str.append("}");
            }
            str.append("]");
            return str.toString();
        }

    }
}
