/*
 * Holds an action, a name, a needSegment flag and a list of contents, and prints all four in
 * toString, with the list in List.toString form such as [a, b].
 */
package com.quavador.dui.dds.agent;

import java.util.List;

public class VocabIntent {
    private String action;
    private String name;
    private boolean needSegment;
    private List<String> contents;

    @Override
    public String toString() {
        return "VocabIntent{" +
                "action='" + action + '\'' +
                ", name='" + name + '\'' +
                ", contents=" + contents +
                ", needSegment=" + needSegment +
                '}';
    }
}
