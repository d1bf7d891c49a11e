/*
 * Loads comma-separated text with the Commons CSV default format; because no typemaps are passed,
 * every column stays String.
 */
package com.daltevex.data.source;

import java.net.URL;

import org.apache.commons.csv.CSVFormat;

/**
 * Loads a comma-separated file.
 */
public class CommaDelimitedDataSource extends DelimitedDataSource {

    public CommaDelimitedDataSource(URL url, String encoding) {
        super(url, encoding, CSVFormat.DEFAULT);
    }
}
