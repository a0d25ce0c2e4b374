/*
 * Pairs a language name with a selected flag. It is not Serializable, and selected stays false
 * until setSelected is called.
 */
package com.draralin.record.model;

public class LanguageModel {
    private String languageName;
    private boolean selected;

    public String getLanguageName() {
        return languageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
