package com.daltevex.molap.exporter.java;

import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;

/**
 * Stream a CSV or delimited file using the given {@link OutputStreamWriter}.
 *
 */
public class DelimitedStreamDataFrameWriter extends AbstractDataFrameWriter {

    private TypemapModel typemapModel = new DefaultTypemapModel();

    /**
     * The delimited writer
     */
    private final OutputStreamWriter writer;

    /**
     * Number of columns in the table.
     */
    private int columnCount;

    /**
     * Current row.
     */
    private int row = 0;

    /**
     * Current column.
     */
    private int column = 0;

    private String delimiter;
    private String newLine;

    /**
     * Create a delimited flat views writer using the given {@link OutputStreamWriter} and
     * column delimiter character.
     *
     * @param writer the OutputStreamWriter to write to.
     * @param columnCount the number of columns in the view.
     * @param delimiter the column delimiter character for separating the values in a row.
     * @param newLine the string to insert between the rows.
     */
    public DelimitedStreamDataFrameWriter(OutputStreamWriter writer, int columnCount, String delimiter, String newLine) {
        this.writer = writer;
        this.columnCount = columnCount;
        this.delimiter = delimiter;
        this.newLine = newLine;
    }

    /**
     * This advances the column itself and writes a delimiter when hasMore is true. A null name
     * leaves the field empty.
     */
    @Override
    public void writeColumnName(String value, boolean hasMore) throws IOException {

        if (value != null) {
            // Text containing the delimiter, a double quote, a newline or a semicolon is wrapped
            // in quotes, with inner quotes doubled: ab"c becomes "ab""c".
            if (value.contains(delimiter) || value.contains("\"") || value.contains("\n") || value.contains(";")) {
                value = "\"" + value.replaceAll("\"", "\"\"") + "\"";
            }

            writer.write(value);
        }

        nextColumn(hasMore);
    }

    @Override
    public boolean includeType() { return false; }

    @Override
    public void writeType(Class cl, boolean hasMore) throws IOException {
        String value = typemapModel.getType(cl);

        if (value != null) {
            if (value.contains(delimiter) || value.contains("\"") || value.contains("\n") || value.contains(";")) {
                value = "\"" + value.replaceAll("\"", "\"\"") + "\"";
            }
            writer.write(value);
        }

        nextColumn(hasMore);
    }

    /**
     * Unlike writeColumnName, this neither advances the column nor writes a delimiter, so the
     * caller must follow each cell with nextColumn. A null value writes nothing, leaving an empty
     * field.
     */
    @Override
    public void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object columnKey)
                throws IOException {
        // write the cell only if the value is not null.
        if (value != null) {
            String str;
            // Array elements are joined with '.', so {"a","b"} gives a.b and an empty array gives
            // an empty field. The joined text is quoted like any other value.
            if (value instanceof String[]) {
                String[] array = (String[])value;
                str = "";
                for (int i = 0; i < array.length; i ++) {
                    str += array[i];
                    if (i < array.length-1) {
                        str += ".";
                    }
                }
            } else {
                // java.sql.Date must be tested before its superclass java.util.Date. That way it
                // keeps its own toString text instead of the column-wide date format.
                if (value instanceof Date) { // java.sql.Date
                    str = value.toString();
                } else if (value instanceof java.util.Date) {
                    str = dateToString(dataFrame, columnKey, (java.util.Date)value);
                } else if (value instanceof Number) {
                    str = numberToString((Number)value);
                } else {
                    str = value.toString();
                }
            }

            // now if the value has a comma etc. quote it and escape internal quotes.
            if (str.contains(delimiter) || str.contains("\"") || str.contains("\n") || str.contains(";")) {
                str = "\"" + str.replaceAll("\"", "\"\"") + "\"";
            }

            // write it out.
            writer.write(str);
        }
    }

    @Override
    public void nextColumn(boolean hasMore) throws IOException {
        column++;

        // write a delimiter if there is more to write.
        if (hasMore) {
            // hasMore is false for the last column, so rows end without a delimiter.
            writer.write(delimiter);
        }
    }

    @Override
    public void nextRow() throws IOException {
        column = 0; // reset the column
        row++; // move to next row

        // The line separator follows every row, including the last.
        writer.write(newLine);
    }

    @Override
    public void close() throws IOException {
        // Closing the OutputStreamWriter also closes the stream it wraps.
        this.writer.close();
    }
}
