/*
 * Writes a DataFrame out as comma- or tab-delimited text, JSON, GeoJSON, legacy or XML Excel, a
 * table model written by TableHelper, or SQL CREATE and INSERT statements. Every writer-based
 * format follows one call order: start, a header row of column names, an optional type row, then
 * each data row cell by cell with nextColumn after every cell and nextRow after every row, and
 * finally close inside a finally block. Geometry values become WKT text before any writer sees
 * them. The static time zone is shared by every export() call, and a failing cell is printed and
 * skipped so the rest of the file is still written.
 */
package com.daltevex.molap.exporter.java;

import com.daltevex.data.dataframe.DataFrameTableModel;
import com.daltevex.data.table.TableHelper;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.exporter.DataFrameExporter;
import com.daltevex.molap.exporter.DataFrameWriter;
import com.daltevex.util.file.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.locationtech.jts.geom.Geometry;

public class SwingDataFrameExporter extends DataFrameExporter {

    /**
     * Read by export() on every call and starts as UTC; the Excel methods never pass it to their
     * writers.
     */
    private static TimeZone timeZone = TimeZone.getTimeZone("UTC");
    /**
     * Created eagerly; only the exportSQL methods are instance methods, so the instance is needed
     * just for them.
     */
    private static SwingDataFrameExporter ourInstance = new SwingDataFrameExporter();

    private SwingDataFrameExporter() {
    }

    public static SwingDataFrameExporter getInstance() {
        return ourInstance;
    }

    /**
     * Static and unsynchronized, so a change affects every later export() call from any thread.
     */
    public static void setTimeZone(TimeZone tmz) {
        timeZone = tmz;
    }

    /**
     * Serializes the data frame to the given file.
     *
     * @param dataFrame
     * @param file
     * @throws IOException when file not writeable
     */
    @SuppressWarnings("unchecked")
    public static void exportSerialize(DataFrame dataFrame, File file) throws IOException {
        // Wraps the frame in a DataFrameTableModel so TableHelper can write it.
        TableHelper.write(new DataFrameTableModel(dataFrame), file);
    }

    @SuppressWarnings("unchecked")
    public static void exportCSV(DataFrame dataFrame, File file) throws IOException {
        exportDelimited(dataFrame, file, ",");
    }

    @SuppressWarnings("unchecked")
    public static void exportTSV(DataFrame dataFrame, File file) throws IOException {
        exportDelimited(dataFrame, file, "\t");
    }

    @SuppressWarnings("unchecked")
    protected static void exportDelimited(DataFrame dataFrame, File file, String delimiter) throws IOException {
        // Rows end with a bare line feed on every platform.
        final String newLine = "\n";

        // The stream opened here is closed through writer.close() in export(); the column count
        // tells the writer how many fields make up a row.
        final DataFrameWriter writer = new DelimitedStreamDataFrameWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8), dataFrame.getColumnCount(), delimiter, newLine);
        export(dataFrame, writer);
    }

    @SuppressWarnings("unchecked")
    public static String exportJSON(DataFrame dataFrame) throws IOException {
        final String newLine = "\n";

        StringWriter stringWriter = new StringWriter();
        // Backing the writer with a StringWriter keeps the JSON in memory instead of writing it to
        // a file.
        final DataFrameWriter writer = new JSONDataFrameWriter(stringWriter, newLine);
        export(dataFrame, writer);

        // export() has already closed the writer, but closing a StringWriter has no effect, so its
        // buffer can still be read.
        return stringWriter.getBuffer().toString();
    }

    @SuppressWarnings("unchecked")
    public static void exportJSON(DataFrame dataFrame, File file) throws IOException {
        final String newLine = "\n";

        final DataFrameWriter writer = new JSONDataFrameWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8), newLine);
        export(dataFrame, writer);
    }

    @SuppressWarnings("unchecked")
    public static void exportGeoJSON(DataFrame dataFrame, File file) throws IOException {
        final String newLine = "\n";

        final DataFrameWriter writer = new GeoJSONDataFrameWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8), dataFrame.getColumnCount(), newLine);
        export(dataFrame, writer);
    }

    @SuppressWarnings("unchecked")
    protected static void export(DataFrame dataFrame, DataFrameWriter writer) throws IOException {
        try {
            // Set before start() so the header and every cell are written with the same zone.
            writer.setTimeZone(timeZone);
            writer.start();

            // write header
            for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                final String value = dataFrame.getColumnName(dataFrame.getColumnKey(column));
                // The flag is true for every column except the last: with three columns it is
                // true, true, false.
                writer.writeColumnName(value, column < dataFrame.getColumnCount() - 1);
            }
            // Ends the header row even when the frame has no columns.
            writer.nextRow();

            // The type row is written only for writers that ask for it, and it sits between the
            // header and the data.
            if (writer.includeType()) {
                for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                    final Class value = dataFrame.getColumnClass(dataFrame.getColumnKey(column));
                    writer.writeType(value, column < dataFrame.getColumnCount() - 1);
                }
                writer.nextRow();
            }

            // write content
            for (int row = 0; row < dataFrame.getRowCount(); row++) {
                for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                    try {
                        // Indexes are turned into keys because cell values are looked up by row
                        // and column key.
                        final Object rowKey = dataFrame.getRowKey(row);
                        final Object columnKey = dataFrame.getColumnKey(column);
                        Object value = dataFrame.getValueAt(rowKey, columnKey);
                        // Writers then only ever receive a WKT string for geometries.
                        if (value instanceof Geometry) {
                            value = TableHelper.convertGeometryToWKT((Geometry) value);
                        }
                        writer.writeCell(value, dataFrame, rowKey, columnKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so the column step still happens after a failed cell, which
                        // keeps later cells in line with their headers.
                        writer.nextColumn(column < dataFrame.getColumnCount() - 1);
                    }
                }
                writer.nextRow();
            }
        } finally {
            // Runs even if start() or a header write throws; that exception still reaches the
            // caller after the close.
            writer.close();
        }
    }

    /**
     * Uses the same loop as export() but sets no time zone and never writes a type row.
     */
    public static void exportExcel(DataFrame dataFrame, File file) throws IOException {
        final DataFrameWriter writer = new ExcelDataFrameWriter(new FileOutputStream(file));

        try {
            writer.start();

            // write header
            for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                final String value = dataFrame.getColumnName(dataFrame.getColumnKey(column));
                writer.writeColumnName(value, column < dataFrame.getColumnCount() - 1);
            }
            writer.nextRow();

            // write content
            for (int row = 0; row < dataFrame.getRowCount(); row++) {
                for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                    try {
                        final Object rowKey = dataFrame.getRowKey(row);
                        final Object columnKey = dataFrame.getColumnKey(column);
                        Object value = dataFrame.getValueAt(rowKey, columnKey);
                        if (value instanceof Geometry) {
                            value = TableHelper.convertGeometryToWKT((Geometry) value);
                        }
                        writer.writeCell(value, dataFrame, rowKey, columnKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        writer.nextColumn(column < dataFrame.getColumnCount() - 1);
                    }
                }
                writer.nextRow();
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Closing the writer in finally is the only cleanup; the caller's stream is handed to the
     * writer and not closed here.
     */
    public static void exportExcelX(DataFrame dataFrame, OutputStream outputStream) throws IOException {
        final DataFrameWriter writer = new ExcelXDataFrameWriter(outputStream);

        try {
            writer.start();

            // write header
            for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                final String value = dataFrame.getColumnName(dataFrame.getColumnKey(column));
                writer.writeColumnName(value, column < dataFrame.getColumnCount() - 1);
            }
            writer.nextRow();

            // write content
            for (int row = 0; row < dataFrame.getRowCount(); row++) {
                for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                    try {
                        final Object rowKey = dataFrame.getRowKey(row);
                        final Object columnKey = dataFrame.getColumnKey(column);
                        Object value = dataFrame.getValueAt(rowKey, columnKey);
                        if (value instanceof Geometry) {
                            value = TableHelper.convertGeometryToWKT((Geometry) value);
                        }
                        writer.writeCell(value, dataFrame, rowKey, columnKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        writer.nextColumn(column < dataFrame.getColumnCount() - 1);
                    }
                }
                writer.nextRow();
            }
        } finally {
            writer.close();
        }
    }

    public static void exportExcelX(DataFrame dataFrame, File file) throws IOException {
        // Opens the file stream and hands it to the stream-based variant.
        exportExcelX(dataFrame, new FileOutputStream(file));
    }

    @SuppressWarnings("unchecked")
    protected static Class getCommonType(DataFrame dataFrame, Object column) {
        Class result = null;
        for (Object row : dataFrame.rows()) {
            Object value = dataFrame.getValueAt(row, column);
            if (value == null) {
                continue;
            }

            final Class c = value.getClass();
            if (result == null) {
                result = c;
            } else if (result != c) {
                return Geometry.class;
            }
        }

        return result;
    }

    public void exportSQL(DataFrame dataFrame, File file) throws IOException {
        // The file name with its suffix removed, in double quotes, becomes the table name; the
        // standard dialect is used and no DROP is written.
        final String tableName = "\"" + FileHelper.removeSuffix(file.getName()) + "\"";
        exportSQL(dataFrame, tableName, SQLDialectEnum.STANDARD, false, new FileOutputStream(file));
    }

    /**
     * Writes one CREATE TABLE, then one INSERT per row that lists every column by name, and closes
     * the writer and its stream in finally.
     */
    public void exportSQL(DataFrame dataFrame, String tableName, SQLDialect dialect, boolean drop, OutputStream outputStream) throws IOException {
        final String newLine = "\n";

        final OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);

        try {
            // CREATE
            if (drop) {
                // Only when drop is set, so the script can be run again over an existing table.
                writer.write("DROP TABLE IF EXISTS " + tableName + ";" + newLine);
            }

            writer.write("CREATE TABLE " + tableName + " (" + newLine);
            for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                final Object columnKey = dataFrame.getColumnKey(column);
                // The dialect maps the column class to an SQL type; 256 is passed to it along with
                // the class.
                final String type = dialect.getColumnType(dataFrame.getColumnClass(columnKey), 256);
                // Embedded double quotes are doubled, so a column named a"b is written as "a""b";
                // String.valueOf turns a null name into the text null.
                final String columnName = "\"" + String.valueOf(dataFrame.getColumnName(columnKey)).replace("\"", "\"\"") + "\"";
                writer.write("\t" + columnName + " " + type);
                // A comma follows every column definition except the last.
                if (column < dataFrame.getColumnCount() - 1) {
                    writer.write(",");
                }
                writer.write(newLine);

            }
            writer.write(");" + newLine);

            // INSERT INTO
            for (int row = 0; row < dataFrame.getRowCount(); row++) {
                writer.write("INSERT INTO " + tableName + " (");
                for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                    final Object columnKey = dataFrame.getColumnKey(column);
                    final String columnName = "\"" + String.valueOf(dataFrame.getColumnName(columnKey)).replace("\"", "\"\"") + "\"";
                    writer.write(columnName);
                    if (column < dataFrame.getColumnCount() - 1) {
                        writer.write(", ");
                    }
                }
                writer.write(") VALUES (");

                for (int column = 0; column < dataFrame.getColumnCount(); column++) {
                    try {
                        final Object value = dataFrame.getValueAt(dataFrame.getRowKey(row), dataFrame.getColumnKey(column));
                        if (value instanceof Geometry) {
                            // Geometry values are inserted as quoted WKT text.
                            writer.write("'" + TableHelper.convertGeometryToWKT((Geometry) value) + "'");
                        } else if (value instanceof Number) {
                            // Numbers are written without quotes.
                            writer.write(AbstractDataFrameWriter.numberToString((Number) value));
                        } else if (value instanceof String) {
                            String string = (String) value;
                            // Every question mark and NUL is removed, then single quotes and
                            // backslashes are doubled: it's? becomes 'it''s'.
                            string = string.replaceAll("\\?", "");
                            string = string.replaceAll("\0", "");
                            string = string.replace("'", "''");
                            string = string.replace("\\", "\\\\");
                            writer.write("'" + string + "'");
                        } else if (value instanceof URL) {
                            String string = value.toString();
                            string = string.replaceAll("\\?", "");
                            string = string.replaceAll("\0", "");
                            string = string.replace("'", "''");
                            string = string.replace("\\", "\\\\");
                            writer.write("'" + string + "'");
                        } else if (value != null) {
                            // Other values use toString with only single quotes doubled.
                            writer.write("'" + value.toString().replace("'", "''") + "'");
                        } else {
                            writer.write("NULL");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A value that fails is written as NULL so the statement stays valid SQL.
                        writer.write("NULL");
                    } finally {
                        // In finally so a value that failed still gets its separator and the
                        // VALUES list keeps one entry per column.
                        if (column < dataFrame.getColumnCount() - 1) {
                            writer.write(", ");
                        }
                    }
                }

                writer.write(");");
                writer.write(newLine);
            }
        } finally {
            // Closing the OutputStreamWriter flushes it and also closes the stream passed in.
            writer.close();
        }
    }
}
