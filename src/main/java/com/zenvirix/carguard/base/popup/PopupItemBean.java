/*
 * Plain PopupItem holding a display label and a separate value, which the popup ignores; both stay
 * null until set.
 */
package com.zenvirix.carguard.base.popup;

public class PopupItemBean implements PopupItem {
    private String label;
    private String value;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
