/*
 * Builds a JSON array from the cell stream that a caller drives through the DataFrameWriter calls.
 * The order is: start, a writeColumnName for each column, and a nextRow that closes the header.
 * Then, for each row, come its cells with nextColumn between them and a closing nextRow, and
 * finally close. Column names are kept in order and looked up by the running column counter, so
 * each cell is named by its position. No types are written, since includeType returns false.
 */
package com.daltevex.molap.exporter.java;

import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * Writes a JSON array of row objects keyed by column name, a row a line.
 */
public class JSONDataFrameWriter extends AbstractDataFrameWriter {
    protected final Writer writer;
    protected final String newLine;
    protected final List<String> names = new ArrayList<>();
    /**
     * True until the header row ends.
     */
    protected boolean header = true;
    /**
     * Advanced only by nextColumn and reset by nextRow; it indexes names, so a cell written past
     * the last name throws IndexOutOfBoundsException.
     */
    protected int column = 0;
    protected int row = 0;
    /**
     * Counts the cells written in the current row, so the object is opened before the first one
     * and commas go only between cells.
     */
    private int cellsInRow = 0;

    public JSONDataFrameWriter(Writer writer, String newLine) {
        this.writer = writer;
        this.newLine = newLine;
    }

    @Override
    public void start() throws IOException {
        writer.write("[");
    }

    @Override
    public void writeColumnName(String value, boolean hasMore) throws IOException {
        names.add(value);
    }

    @Override
    public boolean includeType() {
        return false;
    }

    @Override
    public void writeType(Class cl, boolean hasMore) throws IOException {
    }

    @Override
    public void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object columnKey) throws IOException {
        if (cellsInRow == 0) {
            startRow();
        }
        writer.write((cellsInRow++ > 0 ? "," : "") + quote(names.get(column)) + ":" + toJSON(value, dataFrame, columnKey));
    }

    private void startRow() throws IOException {
        // From the second row on, a comma goes before the newline, giving for two rows an opening
        // bracket, a newline, the first object followed by a comma, a newline, then the second
        // object.
        writer.write((row > 0 ? "," : "") + newLine + "{");
    }

    /**
     * Numbers as numberToString gives them, booleans bare, null as null, dates through
     * dateToString, the rest as JSON strings.
     */
    protected String toJSON(Object value, DataFrame dataFrame, Object columnKey) {
        if (value == null) {
            return "null";
        } else if (value instanceof Number) {
            return numberToString((Number) value);
        } else if (value instanceof Boolean) {
            return value.toString();
        } else if (value instanceof Date) {
            return quote(dateToString(dataFrame, columnKey, (Date) value));
        }
        return quote(value.toString());
    }

    protected static String quote(String value) {
        // JsonStringEncoder escapes quotes, backslashes and control characters; String.valueOf
        // turns null into the text null, which is then quoted.
        return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(value))) + "\"";
    }

    @Override
    public void nextColumn(boolean hasMore) throws IOException {
        column++;
    }

    @Override
    public void nextRow() throws IOException {
        if (header) {
            header = false;
        } else {
            // A row with no cells still gets an object, written as {}.
            if (cellsInRow == 0) {
                startRow();
            }
            writer.write("}");
            row++;
        }
        // Resetting here also clears any column count built up during the header.
        column = 0;
        cellsInRow = 0;
    }

    @Override
    public void close() throws IOException {
        writer.write(newLine + "]" + newLine);
        writer.close();
    }
}
