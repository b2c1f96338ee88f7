package com.syvero.reader.compare;

/** A book of an installed gitabase that shares a compare code with the book being read. */
public class ComparableBook {
    public String bookCode;     // language of its gitabase
    public String bookSource;   // texts type of its gitabase
    public String language;
    public String dbType;
    public int recordId;        // books._id
    public String sourceTitle;  // compare code
    public String path;         // book title
    public String subtitle;     // author
    public String note;         // issue
    public String chapterLabel; // web abbreviation

    public String getTitle() {
        String title = "<b>" + (bookCode == null ? "" : bookCode.toUpperCase()) + "</b> " + path;
        if (subtitle != null && !subtitle.isEmpty()) title += " <i>(" + subtitle + ")</i>";
        return title;
    }

    public String toDisplayString() {
        String text = getTitle();
        if (note != null && !note.isEmpty()) text += ", " + note;
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComparableBook)) return false;
        ComparableBook other = (ComparableBook) o;
        return recordId == other.recordId && String.valueOf(bookCode).equals(String.valueOf(other.bookCode))
                && String.valueOf(bookSource).equals(String.valueOf(other.bookSource));
    }

    @Override
    public int hashCode() {
        return (String.valueOf(bookCode) + ":" + bookSource + ":" + recordId).hashCode();
    }
}
