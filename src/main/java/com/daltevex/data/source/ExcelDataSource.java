/*
 * Loads one workbook sheet through Apache POI into a DefaultDataFrame. loadDataFrame reads the
 * header row for names, then fills each column cell by cell via toValue, choosing the column's
 * class from the values it holds. Missing rows and cells become null. The stream from TableHelper
 * and the workbook are both closed when loading ends.
 */
package com.daltevex.data.source;

import com.daltevex.data.dataframe.DefaultDataFrame;
import com.daltevex.data.table.TableHelper;
import com.daltevex.molap.dataframe.MutableDataFrame;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Loads a sheet of an .xls or .xlsx workbook: the named sheet, else the first. The first row
 * names the columns.
 */
public class ExcelDataSource {
    private final URL url;
    /**
     * A null sheet name selects the first sheet.
     */
    private final String sheetName;

    public ExcelDataSource(URL url) {
        this(url, null);
    }

    public ExcelDataSource(URL url, String sheetName) {
        this.url = url;
        this.sheetName = sheetName;
    }

    public MutableDataFrame<Integer, String, Object> loadDataFrame(Component parentComponent) throws IOException, SQLException {
        try (InputStream is = TableHelper.openStream(url, parentComponent); Workbook workbook = WorkbookFactory.create(is)) {
            // getSheet returns null for an unknown name, which the next check turns into an
            // IOException.
            final Sheet sheet = sheetName == null ? workbook.getSheetAt(0) : workbook.getSheet(sheetName);
            if (sheet == null) {
                throw new IOException("No sheet " + sheetName + " in " + url);
            }
            final Row header = sheet.getRow(sheet.getFirstRowNum());
            // getLastCellNum is one past the last cell index, or -1 for a row with no cells, hence
            // the max with 0; a header with cells A to C gives three names.
            final String[] names = new String[header == null ? 0 : Math.max(0, header.getLastCellNum())];
            for (int c = 0; c < names.length; c++) {
                // A blank or missing header cell becomes the name "null", and a numeric header
                // becomes text such as "1.0".
                names[c] = String.valueOf(toValue(header.getCell(c)));
            }
            // This counts the rows after the header; for example, a header at row 0 and a last row
            // of 10 give ten data rows.
            final Object[][] rows = new Object[sheet.getLastRowNum() - sheet.getFirstRowNum()][names.length];
            final Class[] classes = new Class[names.length];
            for (int c = 0; c < names.length; c++) {
                for (int r = 0; r < rows.length; r++) {
                    // Rows are addressed by offset from the header, so a gap in the sheet becomes
                    // a row of nulls.
                    final Row row = sheet.getRow(sheet.getFirstRowNum() + 1 + r);
                    final Object value = toValue(row == null ? null : row.getCell(c));
                    rows[r][c] = value;
                    if (value != null) {
                        // The first non-null value sets the class, and a value of a different
                        // class turns it to String for good; for example, Double, Double, Boolean
                        // ends as String.
                        classes[c] = classes[c] == null || classes[c] == value.getClass() ? value.getClass() : String.class;
                    }
                }
                // A column whose values differ in class holds their text.
                for (int r = 0; classes[c] == String.class && r < rows.length; r++) {
                    rows[r][c] = rows[r][c] == null ? null : rows[r][c].toString();
                }
                // A column with only nulls is typed String.
                if (classes[c] == null) {
                    classes[c] = String.class;
                }
            }
            return new DefaultDataFrame<>(names, classes, rows);
        }
    }

    /**
     * Numbers are Double, date-formatted ones Date, booleans Boolean, text String, a formula its
     * cached value and a blank null.
     */
    private static Object toValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        // A formula cell uses its cached result, so nothing is recalculated; error and blank
        // results fall to the default case as null.
        final CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                // A date-formatted number becomes a java.util.Date; any other number becomes a
                // Double.
                return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Object) cell.getNumericCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case STRING:
                return cell.getStringCellValue();
            default:
                return null;
        }
    }
}
