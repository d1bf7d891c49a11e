/*
 * Builds an .xls workbook in memory with Apache POI's HSSF model, using one sheet, and writes it
 * to the stream only when close() is called. The row and column counters track the write position.
 * Each write method creates the current row on demand and then a cell at the current column.
 * writeColumnName and writeType advance the column themselves, but writeCell does not, so the
 * caller has to call nextColumn after each cell. nextRow resets the column to zero and drops the
 * current row. Date and Calendar cells share one lazily created date-time style.
 */
package com.daltevex.molap.exporter.java;

import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelDataFrameWriter extends AbstractDataFrameWriter {

    /**
     * Turns a Java class into the type name that writeType puts into a cell.
     */
    private TypemapModel typemapModel = new DefaultTypemapModel();

    /**
     * The Excel Workbook stream.
     */
    private final OutputStream out;

    /**
     * Current row.
     */
    private int row = 0;

    /**
     * Current column.
     */
    private int column = 0;

    /**
     * Holds every cell in memory until close writes it out.
     */
    private Workbook wb = new HSSFWorkbook();

    /**
     * Created on the first date cell, then reused for every later one, so there is no new style
     * per cell.
     */
    private CellStyle dateCellStyle = null;
    private CreationHelper createHelper; // required to create date time cell styles.

    /**
     * The only sheet, created with POI's default name when the writer is built.
     */
    private Sheet sheet = wb.createSheet();

    /**
     * Current row.
     */
    private Row currentRow = null;

    public ExcelDataFrameWriter(OutputStream out) {
        this.out = out;
    }

    @Override
    public void writeColumnName(String value, boolean hasMore) throws IOException {
        if (currentRow == null) {
            currentRow = sheet.createRow(row);
        }

        // The cell is created even for a null value, which leaves a blank cell at that position.
        Cell cell = currentRow.createCell(column);

        if (value != null) {
            cell.setCellValue(value);
        }

        nextColumn(hasMore);
    }

    @Override
    public boolean includeType() { return false; }

    @Override
    public void writeType(Class cl, boolean hasMore) throws IOException {
        // A null type name leaves the cell blank, but the column still advances.
        String value = typemapModel.getType(cl);

        if (currentRow == null) {
            currentRow = sheet.createRow(row);
        }

        Cell cell = currentRow.createCell(column);

        if (value != null) {
            cell.setCellValue(value);
        }

        nextColumn(hasMore);
    }

    @Override
    public void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object columnKey)
                throws IOException {
        if (currentRow == null) {
            currentRow = sheet.createRow(row);
        }

        Cell cell = currentRow.createCell(column);

        if (value != null) {
            // Array elements are joined with '.', so {"a","b"} gives a.b and an empty array gives
            // an empty string.
            if (value instanceof String[]) {
                String[] array = (String[]) value;
                String str = "";
                for (int i = 0; i < array.length; i++) {
                    str += array[i];
                    if (i < array.length - 1) {
                        str += ".";
                    }
                }
                cell.setCellValue(str);

            } else if (value instanceof String) {
                cell.setCellValue((String) value);

            } else if (value instanceof Number) {
                // Every Number is stored as a double, so a long above 2^53 loses precision:
                // 9007199254740993 is stored as 9007199254740992.
                cell.setCellValue(((Number) value).doubleValue());

            } else if (value instanceof Boolean) {
                cell.setCellValue((Boolean) value);

            } else if (value instanceof Date) {
                // Excel stores dates as numbers, so without this style the cell would show a
                // serial number instead of a date.
                cell.setCellValue((Date) value);
                cell.setCellStyle(getDateCellStyle());

            } else if (value instanceof Calendar) {
                cell.setCellValue((Calendar) value);
                cell.setCellStyle(getDateCellStyle());

            } else {
                cell.setCellValue(value.toString());
            }
        }
    }

    @Override
    public void nextColumn(boolean hasMore) throws IOException {
        // Only moves the counter: hasMore is ignored because cells need no separator.
        column++;
    }

    @Override
    public void nextRow() throws IOException {
        column = 0; // reset the column
        row++; // move to next row
        // Cleared so the next write creates a fresh row at the new index.
        currentRow = null;
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the stream even when writing the workbook throws.
        try {
            this.wb.write(out);
        } finally {
            this.out.close();
        }
    }

    /**
     * The creation helper and the style are both made on first use. Every date uses the same
     * pattern with hours and minutes, whatever the column holds.
     */
    public CellStyle getDateCellStyle() {
        if (createHelper == null) {
            createHelper = wb.getCreationHelper();
        }

        if (dateCellStyle == null) {
            dateCellStyle = wb.createCellStyle();

            dateCellStyle.setDataFormat(
                        createHelper.createDataFormat().getFormat("m/d/yyyy hh:mm"));
        }
        return dateCellStyle;
    }
}
