/*
 * Checks that a frame written by the serializing exporter reads back unchanged through each
 * serialized or binary reader overload. It also checks that the binary reader rejects plain CSV
 * text with an IOException, and that geometry values are exported to CSV as WKT text. Each test
 * writes into a JUnit-managed temporary directory, so no file outlives the test.
 */
package com.daltevex.data.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.java.CPDataFrameFactory;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory;
import com.daltevex.molap.exporter.java.SwingDataFrameExporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

class BinaryFormatTest {
    @TempDir
    File dir;

    @Test
    void serializeAndReadBackEveryWay() throws Exception {
        Date date = new Date(1577934000000L);
        // Two rows: the first fills every column and the second is all nulls, so the read-back
        // checks column types, values and that nulls survive the round trip.
        DataFrame<Integer, String, Object> frame = CPDataFrameFactory.fromRowMajorArray(new String[]{"s", "i", "d", "t"},
                new Class[]{String.class, Integer.class, Double.class, Date.class},
                new Object[][]{{"a", 1, 1.5, date}, {null, null, null, null}});
        File file = new File(dir, "frame.bin");
        SwingDataFrameExporter.exportSerialize(frame, file);
        URL url = file.toURI().toURL();

        // Five readers cover a URL, a File, a File with a null second argument, an open stream and
        // a URL again. Each must yield the same column order, column classes, first-row values,
        // null and row count.
        for (DataFrame<Integer, String, Object> back : List.of(JavaDataFrameFactory.fromSerialize(url),
                JavaDataFrameFactory.fromBinary(file), JavaDataFrameFactory.fromBinary(file, null),
                JavaDataFrameFactory.fromBinary(new FileInputStream(file)), JavaDataFrameFactory.fromBinary(url))) {
            assertEquals(List.of("s", "i", "d", "t"), List.of(back.getColumnKey(0), back.getColumnKey(1), back.getColumnKey(2), back.getColumnKey(3)));
            assertEquals(Date.class, back.getColumnClass("t"));
            assertEquals(Integer.class, back.getColumnClass("i"));
            assertEquals(List.of("a", 1, 1.5, date), List.of(back.getValueAt(0, "s"), back.getValueAt(0, "i"), back.getValueAt(0, "d"), back.getValueAt(0, "t")));
            assertEquals(null, back.getValueAt(1, "d"));
            assertEquals(2, back.getRowCount());
        }
    }

    @Test
    void csvIsNotBinary() throws Exception {
        File csv = new File(dir, "a.csv");
        Files.writeString(csv.toPath(), "a,b\n1,2\n");
        // Plain CSV text must not be accepted as binary input: the read has to throw IOException
        // instead of returning a frame.
        assertThrows(IOException.class, () -> JavaDataFrameFactory.fromBinary(csv));
    }

    @Test
    void geometriesExportAsWkt() throws Exception {
        Point point = new GeometryFactory().createPoint(new Coordinate(1, 2.5));
        DataFrame<Integer, String, Object> frame = CPDataFrameFactory.fromRowMajorArray(new String[]{"id", "at"},
                new Class[]{Integer.class, Point.class}, new Object[][]{{1, point}});
        File csv = new File(dir, "points.csv");
        SwingDataFrameExporter.exportCSV(frame, csv);
        // The point built from x = 1 and y = 2.5 is expected as unquoted POINT (1 2.5), with x and
        // y separated by a space.
        assertEquals("id,at\n1,POINT (1 2.5)\n", Files.readString(csv.toPath()));
    }
}
