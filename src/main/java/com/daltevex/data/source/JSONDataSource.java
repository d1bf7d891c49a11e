/*
 * Reads the whole resource at a URL as UTF-8 text and hands it to
 * AbstractDataFrameFactory.fromJsonString, which builds the frame. The stream comes from
 * TableHelper.openStream, so a progress monitor appears when a parent component is given.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.TableHelper;
import com.daltevex.molap.dataframe.AbstractDataFrameFactory;
import com.daltevex.molap.dataframe.MutableDataFrame;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Loads a JSON document of rows from its URL.
 */
public class JSONDataSource {
    private final URL url;

    public JSONDataSource(URL url) {
        this.url = url;
    }

    public MutableDataFrame<Integer, String, Object> loadDataFrame(Component parentComponent) throws IOException, SQLException {
        try (InputStream is = TableHelper.openStream(url, parentComponent)) {
            // The entire stream is buffered before parsing, and try-with-resources closes it
            // afterwards.
            return AbstractDataFrameFactory.fromJsonString(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
