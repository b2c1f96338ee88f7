package com.syvero.reader.utils;

import com.syvero.reader.compare.ErrorReporter;

/**
 * Logs errors of the shop screens (through ErrorReporter).
 */
public class Logger {

    public static void log(Exception e) {
        ErrorReporter.reportError(e);
    }
}
