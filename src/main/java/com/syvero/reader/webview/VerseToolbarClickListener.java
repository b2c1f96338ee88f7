package com.syvero.reader.webview;

/** Receives clicks on the verse toolbar icons and toggles of its menu items. */
public interface VerseToolbarClickListener {
    void onIconClicked(String iconTypeId);

    void onMenuItemChecked(String menuItem, boolean checkValue);

    default void onVerseToolbarClick(String iconTypeId) {
        onIconClicked(iconTypeId);
    }

    default void onVisibilityChanged(String menuItem, boolean isVisible) {
        onMenuItemChecked(menuItem, isVisible);
    }
}
