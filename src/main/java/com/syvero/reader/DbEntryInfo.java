/*
 * Plain data holder whose four public fields are set and read directly.
 */
package com.syvero.reader;

public class DbEntryInfo {
	public String title;
	public boolean enabled;
	public int fontSize;
	public String path;
}
