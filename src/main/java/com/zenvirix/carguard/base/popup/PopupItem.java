/*
 * Supplies the text that a BottomListPopup row shows for an item.
 */
package com.zenvirix.carguard.base.popup;

public interface PopupItem {
    String getLabel();
}
