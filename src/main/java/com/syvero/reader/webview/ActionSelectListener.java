package com.syvero.reader.webview;

/** Receives the selection-menu command chosen in a text web view and clicks on highlighted notes. */
public interface ActionSelectListener {
    void onActionSelected(int cmd, String content, String parentId);

    void onNoteClicked(long rowId);

    /** Called by the web view when a highlighted note span is clicked. */
    default void onHighlightClicked(long rowId) {
        onNoteClicked(rowId);
    }
}
