package com.daltevex.data.source;

import com.daltevex.data.typemap.TypemapModel;

import java.net.URL;

import org.apache.commons.csv.CSVFormat;

/**
 * Loads a tab-separated file, whose second record names the column types when typemaps are given.
 */
public class TabDelimitedDataSource extends DelimitedDataSource {

    public TabDelimitedDataSource(URL url, String encoding, TypemapModel.Builder... typemaps) {
        super(url, encoding, CSVFormat.TDF, typemaps);
    }
}
