package com.syvero.reader.model;

import java.util.ArrayList;

public class SectionList {
    public ArrayList<BookSection> sections;
    public ArrayList<BookSection> pinnedSections;

    public boolean loading = false;
    public String error = "";
}
