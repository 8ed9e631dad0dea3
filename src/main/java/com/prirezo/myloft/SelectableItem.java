/*
 * Holds one list entry's label, its value and a mutable selection flag that SelectableListAdapter
 * clears and sets. The constructor takes the label before the value.
 */
package com.prirezo.myloft;

public class SelectableItem {
    String value;
    String label;
    Boolean selected;

    public SelectableItem(String label, String value, Boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public String getValue() {
        return this.value;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public String getLabel() {
        return this.label;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
