/*
 * Checks JSON, GeoJSON and Parquet export of small frames. JSON output is compared character by
 * character, parsed with Jackson and read back through the JSON reader. GeoJSON features are
 * compared geometry by geometry using a JTS reader. Parquet files are written three ways (by file,
 * by stream and row by row with DataFrameParquetWriter) and each is read back with the Parquet
 * example Group reader in assertParquet. A Date column must be rejected by the Parquet exporter.
 */
package com.daltevex.molap.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.java.CPDataFrameFactory;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory;
import com.daltevex.molap.exporter.java.SwingDataFrameExporter;
import com.daltevex.molap.exporter.parquet.DataFrameParquetWriter;
import com.daltevex.molap.exporter.parquet.ParquetDataFrameExporter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.example.data.Group;
import org.apache.parquet.hadoop.ParquetReader;
import org.apache.parquet.hadoop.example.GroupReadSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.geojson.GeoJsonReader;

class JsonParquetExportTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Column names used both to build the Parquet frame and to read fields back by name; their
     * order matches the classes Boolean, Integer, Long, Float, Double, String and URL.
     */
    private static final String[] PARQUET_NAMES = {"bo", "in", "lo", "fl", "do", "st", "ur"};

    @TempDir
    File dir;

    @Test
    void jsonExport() throws Exception {
        SwingDataFrameExporter.setTimeZone(TimeZone.getTimeZone("UTC")); // shared static, reset to the default
        // This instant prints as midnight in UTC, as the second row's at value shows. The first
        // row's at value adds 3723000 ms, which is 1 h 2 min 3 s, hence the expected 01:02:03.
        Date day = new Date(1704067200000L);
        // Row one covers a large double, a string needing quote, backslash and newline escapes,
        // and two dates. Row two has nulls and a non-ASCII character.
        DataFrame<Integer, String, Object> df = CPDataFrameFactory.fromRowMajorArray(
                new String[]{"n", "x", "b", "s", "day", "at"},
                new Class[]{Integer.class, Double.class, Boolean.class, String.class, Date.class, Date.class},
                new Object[][]{{1, 1e20, true, "a\"b\\c\nd", day, new Date(day.getTime() + 3723000)},
                        {null, null, false, "\u00e9", null, day}});
        String json = SwingDataFrameExporter.exportJSON(df);
        // One object per line inside brackets, with 1e20 written in plain digits. The quote,
        // backslash and newline become escapes, while é stays a raw character. day, whose only
        // value is at midnight, is written as a date alone, but at, which has a non-midnight
        // value, keeps 00:00:00 even on its midnight row.
        assertEquals("[\n{\"n\":1,\"x\":100000000000000000000,\"b\":true,\"s\":\"a\\\"b\\\\c\\nd\","
                + "\"day\":\"2024-01-01\",\"at\":\"2024-01-01 01:02:03\"},\n"
                + "{\"n\":null,\"x\":null,\"b\":false,\"s\":\"\u00e9\",\"day\":null,\"at\":\"2024-01-01 00:00:00\"}\n]\n", json);
        // Jackson must parse the text back to the original string, proving the escapes are valid
        // JSON.
        assertEquals("a\"b\\c\nd", MAPPER.readTree(json).get(0).get("s").asText());

        File file = new File(dir, "x.json");
        SwingDataFrameExporter.exportJSON(df, file);
        assertEquals(json, Files.readString(file.toPath()));
        // The date columns come back as the strings that were written, not as Dates, as the
        // expected table shows.
        DataFrame back = JavaDataFrameFactory.getInstance().fromJSON(file.toURI().toURL());
        assertEquals(df.getColumnCount(), back.getColumnCount());
        Object[][] expected = {{1, 1e20, true, "a\"b\\c\nd", "2024-01-01", "2024-01-01 01:02:03"},
                {null, null, false, "\u00e9", null, "2024-01-01 00:00:00"}};
        for (int c = 0; c < df.getColumnCount(); c++) {
            // The reader's column keys are not the names themselves, so names are compared through
            // getColumnName.
            assertEquals(df.getColumnKey(c), back.getColumnName(back.getColumnKey(c)));
            for (int r = 0; r < 2; r++) {
                assertEquals(expected[r][c], back.getValueAt(r, back.getColumnKey(c)));
            }
        }
    }

    @Test
    void geoJsonExport() throws Exception {
        WKTReader wkt = new WKTReader();
        DataFrame df = CPDataFrameFactory.fromRowMajorArray(new String[]{"name", "geom", "pop"},
                new Class[]{String.class, Geometry.class, Integer.class},
                new Object[][]{{"p", wkt.read("POINT (1 2)"), 5}, {"q", wkt.read("POLYGON ((0 0, 1 0, 1 1, 0 0))"), null}});
        File file = new File(dir, "x.geojson");
        // The geometry column becomes each feature's geometry and the other columns its
        // properties, with a null kept as JSON null.
        SwingDataFrameExporter.exportGeoJSON(df, file);
        JsonNode root = MAPPER.readTree(file);
        assertEquals("FeatureCollection", root.get("type").asText());
        assertEquals(2, root.get("features").size());
        String[] properties = {"{\"name\":\"p\",\"pop\":5}", "{\"name\":\"q\",\"pop\":null}"};
        for (int r = 0; r < 2; r++) {
            JsonNode feature = root.get("features").get(r);
            assertEquals("Feature", feature.get("type").asText());
            // GeoJsonReader turns the geometry object back into JTS, which is compared with equals
            // against the source value.
            assertEquals(df.getValueAt(r, "geom"), new GeoJsonReader().read(feature.get("geometry").toString()));
            assertEquals(MAPPER.readTree(properties[r]), feature.get("properties"));
        }
    }

    @Test
    void parquetExport() throws Exception {
        // Row two is null in every column except the boolean, to check how nulls are written.
        DataFrame<Integer, String, Object> df = CPDataFrameFactory.fromRowMajorArray(PARQUET_NAMES,
                new Class[]{Boolean.class, Integer.class, Long.class, Float.class, Double.class, String.class, URL.class},
                new Object[][]{{true, 1, 2L, 1.5f, 2.5, "s\u00e9", new URL("http://a/b")},
                        {false, null, null, null, null, null, null}});
        File viaFile = new File(dir, "f.parquet");
        ParquetDataFrameExporter.exportParquet(df, viaFile);
        assertParquet(viaFile);

        File viaStream = new File(dir, "s.parquet");
        ParquetDataFrameExporter.exportParquet(df, new FileOutputStream(viaStream));
        assertParquet(viaStream);

        File viaWriter = new File(dir, "w.parquet");
        // The writer takes a Hadoop Path and the frame; each write takes a row key and appends
        // that row. close must run before the file is read, since the Parquet writer finishes the
        // file on close.
        DataFrameParquetWriter<Integer> writer = new DataFrameParquetWriter<>(new Path(viaWriter.toString()), df);
        for (Integer row : df.rows()) {
            writer.write(row);
        }
        writer.close();
        assertParquet(viaWriter);

        DataFrame dates = CPDataFrameFactory.fromRowMajorArray(new String[]{"d"}, new Class[]{Date.class},
                new Object[][]{{new Date()}});
        // Date has no Parquet mapping in this exporter, so export fails with
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
                () -> ParquetDataFrameExporter.exportParquet(dates, new File(dir, "d.parquet")));
    }

    /**
     * Reads exactly two records and then expects end of data, signalled by null.
     */
    private static void assertParquet(File file) throws IOException {
        try (ParquetReader<Group> reader = ParquetReader.builder(new GroupReadSupport(), new Path(file.toString())).build()) {
            Group g = reader.read();
            assertEquals(true, g.getBoolean("bo", 0));
            assertEquals(1, g.getInteger("in", 0));
            assertEquals(2L, g.getLong("lo", 0));
            assertEquals(1.5f, g.getFloat("fl", 0));
            assertEquals(2.5, g.getDouble("do", 0));
            assertEquals("s\u00e9", g.getString("st", 0));
            assertEquals("http://a/b", g.getString("ur", 0));
            g = reader.read();
            assertEquals(false, g.getBoolean("bo", 0));
            for (int c = 1; c < PARQUET_NAMES.length; c++) {
                // Null values are absent fields, so every column after the boolean has repetition
                // count 0.
                assertEquals(0, g.getFieldRepetitionCount(PARQUET_NAMES[c]));
            }
            assertNull(reader.read());
        }
    }
}
