/*
 * Writes files in several formats into a temporary directory, reads them back through the
 * factories, and compares the results. dump flattens a frame into one list: the name and class of
 * each column, then every value row by row. A single assertEquals therefore checks schema and data
 * together. The tests cover CSV, TSV with and without a type row, both Excel formats, and JSON in
 * row-array, ArcGIS and GeoJSON shapes.
 */
package com.daltevex.data.source;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.java.CPDataFrameFactory;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory;
import com.daltevex.molap.exporter.java.SwingDataFrameExporter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSourcesTest {
    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    private URL write(String name, String text, String charset) throws IOException {
        // The bytes are encoded in the given charset, so the reader must be told the same charset
        // to decode them.
        return Files.write(dir.resolve(name), text.getBytes(charset)).toUri().toURL();
    }

    static List<Object> dump(DataFrame df) {
        List<Object> out = new ArrayList<>();
        for (Object c : df.columns()) {
            out.add(df.getColumnName(c));
            out.add(df.getColumnClass(c));
        }
        for (Object r : df.rows()) {
            for (Object c : df.columns()) {
                out.add(df.getValueAt(r, c));
            }
        }
        return out;
    }

    @Test
    void csvRoundTripAndEncoding() throws IOException {
        DataFrame df = CPDataFrameFactory.fromRowMajorArray(new String[]{"id", "a,b"},
                new Class[]{String.class, String.class}, new Object[][]{{"1", "x,y \"q\"\nz"}, {"2", null}});
        File f = dir.resolve("x.csv").toFile();
        SwingDataFrameExporter.exportCSV(df, f);
        assertEquals(dump(df), dump(JavaDataFrameFactory.fromCSV(f.toURI().toURL())));

        // The é is a single byte in ISO-8859-1; the empty n field reads as null, and untyped
        // columns come back as String.
        URL latin = write("l.csv", "city,n\nCaf\u00e9,\n", "ISO-8859-1");
        assertEquals(asList("city", String.class, "n", String.class, "Caf\u00e9", null),
                dump(JavaDataFrameFactory.fromCSV(latin, "ISO-8859-1")));
    }

    @Test
    void tsvWithAndWithoutTypemaps() throws IOException {
        URL plain = write("p.tsv", "a\tb\n1\t\n", "UTF-8");
        // Without a type row, every column is String and the empty field is null.
        assertEquals(asList("a", String.class, "b", String.class, "1", null), dump(JavaDataFrameFactory.fromTSV(plain)));

        TypemapModel.Builder money = new TypemapModel.Builder().type("money", BigDecimal.class);
        // The second line names a type for each column: int, double and date map to Integer,
        // Double and java.sql.Date, while money maps to BigDecimal only through the builder's
        // entry.
        URL typed = write("t.tsv", "i\td\tday\tm\nint\tdouble\tdate\tmoney\n7\t2.5\t2024-02-29\t10.10\n", "UTF-8");
        assertEquals(asList("i", Integer.class, "d", Double.class, "day", java.sql.Date.class, "m", BigDecimal.class,
                        7, 2.5, java.sql.Date.valueOf("2024-02-29"), new BigDecimal("10.10")),
                dump(JavaDataFrameFactory.fromTSV(typed, money)));

        URL unknown = write("u.tsv", "a\nnope\n1\n", "UTF-8");
        // A type name the typemap does not know makes the read fail with IOException.
        assertThrows(IOException.class, () -> JavaDataFrameFactory.fromTSV(unknown, money));
    }

    @Test
    void excelXlsAndXlsx() throws IOException {
        Date day = new Date(1700000000000L);
        DataFrame df = CPDataFrameFactory.fromRowMajorArray(new String[]{"n", "b", "s", "d"},
                new Class[]{Integer.class, Boolean.class, String.class, Date.class},
                new Object[][]{{1, true, "x", day}, {2, false, "y", day}});
        // Numbers come back as Double, so 1 and 2 read as 1.0 and 2.0, while booleans, strings and
        // dates keep their classes.
        List<Object> expected = asList("n", Double.class, "b", Boolean.class, "s", String.class, "d", Date.class,
                1.0, true, "x", day, 2.0, false, "y", day);
        for (String ext : new String[]{"xls", "xlsx"}) {
            File f = dir.resolve("x." + ext).toFile();
            if (ext.equals("xls")) {
                SwingDataFrameExporter.exportExcel(df, f);
            } else {
                SwingDataFrameExporter.exportExcelX(df, f);
            }
            URL url = f.toURI().toURL();
            assertEquals(expected, dump(JavaDataFrameFactory.fromExcel(url)));
            // The exporter names its sheet Sheet0 in both formats, and an absent sheet name throws
            // IOException.
            assertEquals(expected, dump(JavaDataFrameFactory.fromExcel(url, "Sheet0")));
            assertThrows(IOException.class, () -> JavaDataFrameFactory.fromExcel(url, "Nope"));
        }
    }

    @Test
    void jsonShapesAndFactories() throws IOException {
        String rows = "[{\"b\":true,\"i\":1,\"l\":3000000000,\"x\":1,\"m\":\"a\",\"s\":\"t\"},"
                + "{\"b\":false,\"i\":2,\"l\":1,\"x\":2.5,\"m\":5,\"n\":null}]";
        // Column classes are settled over all rows. l holds 3000000000, too big for int, so its 1
        // becomes 1L. x mixes 1 and 2.5 and becomes Double, with 1 read as 1.0. m mixes text and 5
        // and becomes String, with 5 read as "5". s is missing from the second row and n is only
        // ever null, so both read as null there.
        List<Object> expected = asList("b", Boolean.class, "i", Integer.class, "l", Long.class, "x", Double.class,
                "m", String.class, "s", String.class, "n", String.class,
                true, 1, 3000000000L, 1.0, "a", "t", null, false, 2, 1L, 2.5, "5", null, null);
        // The space in the directory name checks that both the URL and the plain file: location
        // reach the file.
        Path file = Files.createDirectories(dir.resolve("with space")).resolve("x.json");
        Files.writeString(file, rows);
        URL url = file.toUri().toURL();
        assertEquals(expected, dump(JavaDataFrameFactory.getInstance().fromJSON(url)));
        assertEquals(expected, dump(CPDataFrameFactory.getInstance().fromJSON(url)));
        String location = "file:" + file;
        assertEquals(expected, dump(JavaDataFrameFactory.getInstance().fromJSON(location)));
        List<DataFrame> created = new ArrayList<>();
        // The callback form adds the frame to created; the next line reads it straight away, so it
        // relies on the callback having run before fromJson returns.
        CPDataFrameFactory.getInstance().fromJson(location, created::add);
        assertEquals(expected, dump(created.get(0)));

        // ArcGIS keeps fields under attributes and GeoJSON under properties. Both give the same
        // frame: the missing c in the first feature reads as null, and no column comes from the
        // geometry.
        String arcgis = "{\"features\":[{\"attributes\":{\"a\":1},\"geometry\":{\"x\":1,\"y\":2}},"
                + "{\"attributes\":{\"a\":2.5,\"c\":\"z\"}}]}";
        String geojson = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"geometry\":null,"
                + "\"properties\":{\"a\":1}},{\"type\":\"Feature\",\"properties\":{\"a\":2.5,\"c\":\"z\"}}]}";
        for (String json : new String[]{arcgis, geojson}) {
            assertEquals(asList("a", Double.class, "c", String.class, 1.0, null, 2.5, "z"),
                    dump(CPDataFrameFactory.getInstance().fromJSON(write("f.json", json, "UTF-8"))));
        }
    }
}
