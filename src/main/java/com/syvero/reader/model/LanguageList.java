package com.syvero.reader.model;

import java.util.ArrayList;

/**
 * Carries a list of languages with an open flag and a message. languages stays null until it is
 * assigned.
 */
public class LanguageList {
    public boolean open = false;
    public String message = "";

    public ArrayList<LanguageInfo> languages;
}
