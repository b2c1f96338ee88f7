package com.syvero.reader.model;

/**
 * Marks a book section as recommended; it adds nothing to BookSection.
 */
public class RecommendedSection extends BookSection {
}
