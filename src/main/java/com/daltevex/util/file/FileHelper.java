package com.daltevex.util.file;

/**
 * File name helpers.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * Drops the last dot and what follows it: "data.csv" gives "data".
     */
    public static String removeSuffix(String fileName) {
        final int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
