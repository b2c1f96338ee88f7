package com.syvero.reader.model;

/**
 * Marks a book section as featured; it adds nothing to BookSection.
 */
public class FeaturedSection extends BookSection {
}
