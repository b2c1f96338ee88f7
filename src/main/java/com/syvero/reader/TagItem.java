package com.syvero.reader;

/** A tag (topic) of userdata.db; equal when the tag ids match. */
public class TagItem {
    public long tagId;
    public String tagName = "";
    public int tagCount;
    public boolean checked = false;

    @Override
    public boolean equals(Object o) {
        return o instanceof TagItem && ((TagItem) o).tagId == tagId;
    }

    @Override
    public int hashCode() {
        return (int) (tagId ^ (tagId >>> 32));
    }

    @Override
    public String toString() {
        return tagName;
    }
}
