/*
 * Turns the cell stream of a data frame into a GeoJSON FeatureCollection. The cells of a row are
 * buffered rather than written at once. WKT text from a Geometry-typed column is parsed and
 * re-encoded as GeoJSON into geometry. Every other cell is appended to properties under the column
 * name collected by the parent class. nextRow then writes the whole feature and resets both
 * buffers, so a row's writeCell calls must all come before its nextRow.
 */
package com.daltevex.molap.exporter.java;

import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.io.Writer;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.geojson.GeoJsonWriter;

/**
 * Writes a GeoJSON FeatureCollection, a Feature a row and a line. The column whose class is a
 * Geometry, whose values arrive as WKT, is the feature's geometry; the other columns are its
 * properties.
 */
public class GeoJSONDataFrameWriter extends JSONDataFrameWriter {
    private final WKTReader wktReader = new WKTReader();
    private final GeoJsonWriter geoJsonWriter = new GeoJsonWriter();
    private final StringBuilder properties = new StringBuilder();
    private String geometry = "null";

    public GeoJSONDataFrameWriter(Writer writer, int columnCount, String newLine) {
        super(writer, newLine);
        // Leaves the crs member out of each encoded geometry.
        geoJsonWriter.setEncodeCRS(false);
    }

    @Override
    public void start() throws IOException {
        writer.write("{\"type\":\"FeatureCollection\",\"features\":[");
    }

    @Override
    public void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object columnKey) throws IOException {
        if (Geometry.class.isAssignableFrom(dataFrame.getColumnClass(columnKey))) {
            if (value != null) {
                try {
                    // If a row has more than one geometry-typed column, the last non-null one
                    // wins; a null keeps the text null.
                    geometry = geoJsonWriter.write(wktReader.read(value.toString()));
                } catch (ParseException e) {
                    throw new IOException(e);
                }
            }
        } else {
            properties.append(properties.length() > 0 ? "," : "").append(quote(names.get(column)))
                    .append(":").append(toJSON(value, dataFrame, columnKey));
        }
    }

    @Override
    public void nextRow() throws IOException {
        // The first nextRow ends the header of column names and writes nothing.
        if (header) {
            header = false;
        } else {
            // The comma goes before every feature after the first, so the array never ends with a
            // trailing comma.
            writer.write((row++ > 0 ? "," : "") + newLine + "{\"type\":\"Feature\",\"geometry\":" + geometry
                    + ",\"properties\":{" + properties + "}}");
        }
        column = 0;
        // Reset so a row with a null geometry does not inherit the previous row's one.
        geometry = "null";
        properties.setLength(0);
    }

    @Override
    public void close() throws IOException {
        writer.write(newLine + "]}" + newLine);
        writer.close();
    }
}
