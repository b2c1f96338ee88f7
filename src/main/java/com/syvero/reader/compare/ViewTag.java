package com.syvero.reader.compare;

/** Marks the screens whose views host the book drawer sheets. */
public interface ViewTag {
}
