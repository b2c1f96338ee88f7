package com.syvero.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

/** Popup menu of the reader screens that can show the icons of its items. */
public class ContextMenuPopup extends PopupMenu {
    private final Context context;
    private final View anchor;
    private boolean showIcons = true;

    public ContextMenuPopup(Context context, View anchor) {
        super(context, anchor);
        this.context = context;
        this.anchor = anchor;
    }

    public ContextMenuPopup(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
        this.context = context;
        this.anchor = anchor;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    @SuppressLint("RestrictedApi")
    public void showPopup() {
        if (!showIcons) {
            show();
            return;
        }
        // item clicks still reach the listener: the menu keeps PopupMenu's own callback
        MenuPopupHelper helper = new MenuPopupHelper(context, (MenuBuilder) getMenu(), anchor);
        helper.setForceShowIcon(true);
        helper.show();
    }
}
