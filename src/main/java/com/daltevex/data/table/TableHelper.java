/*
 * Helpers shared by the loaders and the binary format. write serializes a snapshot of a TableModel
 * as a DefaultDataFrame through GZIP, and read wraps the frame that
 * JavaDataFrameFactory.fromBinary returns in a DataFrameTableModel. openStream is how every loader
 * in the shown code opens a URL.
 */
package com.daltevex.data.table;

import com.daltevex.data.dataframe.DataFrameTableModel;
import com.daltevex.data.dataframe.DefaultDataFrame;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.swing.ProgressMonitorInputStream;
import javax.swing.table.TableModel;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTWriter;

/**
 * Reads and writes the binary format: GZIP over the Java serialization of a DefaultDataFrame.
 */
public final class TableHelper {

    private TableHelper() {
    }

    public static void write(TableModel tableModel, File file) throws IOException {
        // 65536 is the GZIP buffer size in bytes; closing the outer stream writes the GZIP trailer
        // and closes the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file), 65536))) {
            // The model is first copied into a DefaultDataFrame because that class is
            // Serializable; every cell value must be serializable too, or writeObject throws
            // NotSerializableException.
            out.writeObject(new DefaultDataFrame<>(tableModel));
        }
    }

    public static TableModel read(URL url, Component parentComponent) throws IOException {
        return new DataFrameTableModel<>(JavaDataFrameFactory.fromBinary(openStream(url, parentComponent)));
    }

    /**
     * Opens the URL; with a component, a progress monitor shows the reading.
     */
    public static InputStream openStream(URL url, Component parentComponent) throws IOException {
        final InputStream is = url.openStream();
        // With a null component the raw stream is returned, so callers without a window get no
        // monitor.
        return parentComponent == null ? is : new ProgressMonitorInputStream(parentComponent, "Reading " + url, is);
    }

    public static String convertGeometryToWKT(Geometry geometry) {
        return new WKTWriter().write(geometry);
    }
}
