/*
 * Checks the Swing exporter's text, SQL and Excel output. The fixture frame has a comma in a name,
 * a quoted multi-line string, nulls, a large double and two Date columns, one at midnight UTC and
 * one with a time of day. CSV and TSV texts are compared exactly, and the static time zone is
 * changed only inside try/finally. Number formatting is tested directly, SQL scripts are checked
 * for quoting, NULL and dialect types, and the Excel files are reopened with POI to check cell
 * values and date formats.
 */
package com.daltevex.molap.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.java.CPDataFrameFactory;
import com.daltevex.molap.exporter.java.AbstractDataFrameWriter;
import com.daltevex.molap.exporter.java.SQLDialectEnum;
import com.daltevex.molap.exporter.java.SwingDataFrameExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwingExportTest {
    @TempDir
    File dir;

    /**
     * Parses an ISO-8601 instant ending in Z into a Date, so fixture times are fixed in UTC
     * whatever the default zone is.
     */
    static Date date(String instant) {
        return Date.from(Instant.parse(instant));
    }

    static DataFrame<Integer, String, Object> frame() {
        return CPDataFrameFactory.fromRowMajorArray(new String[]{"name", "n", "x", "day", "at"},
                new Class[]{String.class, Integer.class, Double.class, Date.class, Date.class}, new Object[][]{
                        {"a,b", 1, 0.1, date("2020-01-02T00:00:00Z"), date("2020-01-02T10:20:30Z")},
                        {"say \"hi\"\nbye", null, 1e20, null, null}});
    }

    @Test
    void delimitedTextAndTimeZone() throws Exception {
        File csv = new File(dir, "a.csv");
        SwingDataFrameExporter.exportCSV(frame(), csv);
        // CSV rules shown here: a comma or newline forces quotes, inner quotes are doubled, and
        // null becomes an empty field. 1e20 is written in full digits, and the midnight-UTC day
        // column prints as a date alone.
        assertEquals("name,n,x,day,at\n\"a,b\",1,0.1,2020-01-02,2020-01-02 10:20:30\n\"say \"\"hi\"\"\nbye\",,100000000000000000000,,\n",
                Files.readString(csv.toPath()));
        File arrays = new File(dir, "b.csv");
        // A String[] cell is joined with a dot, and the result is quoted since it contains a
        // comma.
        SwingDataFrameExporter.exportCSV(CPDataFrameFactory.fromRowMajorArray(new String[]{"tags", "k"},
                new Class[]{String[].class, Integer.class}, new Object[][]{{new String[]{"x,y", "z"}, 1}}), arrays);
        assertEquals("tags,k\n\"x,y.z\",1\n", Files.readString(arrays.toPath()));

        File tsv = new File(dir, "a.tsv");
        // At GMT+01:00 the midnight-UTC day is 01:00 local, so it prints with its time, and
        // 10:20:30 becomes 11:20:30. The TSV leaves a,b unquoted.
        SwingDataFrameExporter.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        try {
            SwingDataFrameExporter.exportTSV(frame(), tsv);
        } finally {
            SwingDataFrameExporter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        assertTrue(Files.readString(tsv.toPath()).startsWith("name\tn\tx\tday\tat\na,b\t1\t0.1\t2020-01-02 01:00:00\t2020-01-02 11:20:30\n"));
    }

    @Test
    void numberToStringRules() {
        // 0.1 + 0.2 is not exactly 0.3 as a double yet prints as 0.3, and 0.1f prints as 0.1
        // rather than its widened double digits. NaN stays NaN, BigDecimal 1E+3 is written without
        // an exponent, and null gives an empty string.
        assertEquals("0.3", AbstractDataFrameWriter.numberToString(0.1 + 0.2));
        assertEquals("0.1", AbstractDataFrameWriter.numberToString(0.1f));
        assertEquals("NaN", AbstractDataFrameWriter.numberToString(Double.NaN));
        assertEquals("1000", AbstractDataFrameWriter.numberToString(new BigDecimal("1E+3")));
        assertEquals("", AbstractDataFrameWriter.numberToString(null));
    }

    @Test
    void sqlScripts() throws Exception {
        DataFrame<Integer, String, Object> frame = CPDataFrameFactory.fromRowMajorArray(new String[]{"name", "n", "x"},
                new Class[]{String.class, Integer.class, Double.class}, new Object[][]{{"O'Neil\\?", 1, 0.1}, {"a", null, 2.0}});
        File file = new File(dir, "people.sql");
        // The file overload takes the table name from the file name without .sql, double-quotes
        // identifiers and maps the columns to text, int and double.
        SwingDataFrameExporter.getInstance().exportSQL(frame, file);
        // In the values the single quote and the backslash are each doubled, null becomes NULL,
        // and 2.0 is written as 2.
        assertEquals("CREATE TABLE \"people\" (\n\t\"name\" text,\n\t\"n\" int,\n\t\"x\" double\n);\n"
                + "INSERT INTO \"people\" (\"name\", \"n\", \"x\") VALUES ('O''Neil\\\\', 1, 0.1);\n"
                + "INSERT INTO \"people\" (\"name\", \"n\", \"x\") VALUES ('a', NULL, 2);\n", Files.readString(file.toPath()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The explicit name t is written unquoted, the flag adds DROP TABLE IF EXISTS first, and
        // the PostGIS dialect maps Double to double precision.
        SwingDataFrameExporter.getInstance().exportSQL(frame, "t", SQLDialectEnum.POSTGIS, true, out);
        assertTrue(out.toString().startsWith("DROP TABLE IF EXISTS t;\nCREATE TABLE t (\n\t\"name\" text,\n\t\"n\" int,\n\t\"x\" double precision\n);\n"));

        // The fixture's Date columns have no SQL type here, so export throws; Object has no
        // PostGIS column type either.
        assertThrows(UnsupportedOperationException.class,
                () -> SwingDataFrameExporter.getInstance().exportSQL(frame(), new File(dir, "dates.sql")));
        assertThrows(UnsupportedOperationException.class, () -> SQLDialectEnum.POSTGIS.getColumnType(Object.class, 0));
    }

    @Test
    void excelWorkbooks() throws Exception {
        File xls = new File(dir, "a.xls");
        File xlsx = new File(dir, "a.xlsx");
        SwingDataFrameExporter.exportExcel(frame(), xls);
        SwingDataFrameExporter.exportExcelX(frame(), xlsx);
        // The .xls file gives the date-only column the date-time format, while .xlsx gives it a
        // date-only format; the time column has the date-time format in both.
        assertWorkbook(xls, "m/d/yyyy hh:mm");
        assertWorkbook(xlsx, "m/d/yyyy");
    }

    static void assertWorkbook(File file, String dayFormat) throws Exception {
        try (Workbook workbook = WorkbookFactory.create(file)) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("at", sheet.getRow(0).getCell(4).getStringCellValue());
            assertEquals("a,b", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(1.0, sheet.getRow(1).getCell(1).getNumericCellValue());
            Cell day = sheet.getRow(1).getCell(3);
            assertEquals(dayFormat, day.getCellStyle().getDataFormatString());
            assertEquals("m/d/yyyy hh:mm", sheet.getRow(1).getCell(4).getCellStyle().getDataFormatString());
            assertEquals(date("2020-01-02T10:20:30Z"), sheet.getRow(1).getCell(4).getDateCellValue());
            // getLastRowNum is zero-based: a header plus two data rows gives 2.
            assertEquals(2, sheet.getLastRowNum());
        }
    }
}
