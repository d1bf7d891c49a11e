/*
 * Parses a four-line Apache access log whose second line is not a log entry. It checks that the
 * file, URL and stream readers all produce the same three-row frame keyed by the parsed entries.
 * It then checks the column set, the column types, the split of the timestamp into DATE and TIME,
 * and the CSV export. Because the malformed line is dropped, row addresses 0 to 2 map to the
 * first, third and fourth text lines.
 */
package com.daltevex.molap.dataframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daltevex.molap.dataframe.java.JavaDataFrameFactory;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory.AccessLogColumn;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory.ApacheAccessLog;
import com.daltevex.molap.exporter.java.SwingDataFrameExporter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessLogTest {
    /**
     * The third text line has a dash as its content size, which must read back as null. The first
     * line's 2326 must read back as a Long.
     */
    static final String LOG = "127.0.0.1 - frank [10/Oct/2000:13:55:36 +0000] \"GET /a.gif HTTP/1.0\" 200 2326 \"http://x.org/\" \"Mozilla/4.08\"\n"
            + "not a log line\n"
            + "10.0.0.2 - - [11/Oct/2000:01:02:03 +0000] \"POST /form HTTP/1.1\" 302 - \"-\" \"curl/7.1\"\n"
            + "10.0.0.3 id - [12/Oct/2000:23:59:59 +0000] \"GET / HTTP/1.1\" 404 12 \"-\" \"Wget\"\n";

    @TempDir
    File dir;

    @Test
    void readsFileUrlAndStream() throws Exception {
        File file = new File(dir, "access.log");
        Files.writeString(file.toPath(), LOG);
        // Each reader must skip the malformed line, leaving three rows; the row key at address 1
        // is the entry parsed from the third text line.
        for (DataFrame<ApacheAccessLog, AccessLogColumn, Object> frame : List.of(JavaDataFrameFactory.fromAccessLog(file),
                JavaDataFrameFactory.fromAccessLog(file.toURI().toURL()),
                JavaDataFrameFactory.fromAccessLog(new ByteArrayInputStream(LOG.getBytes(StandardCharsets.UTF_8))))) {
            assertEquals(3, frame.getRowCount());
            assertEquals(List.of("127.0.0.1", "10.0.0.2", "10.0.0.3"), List.of(frame.getRowKey(0).getIpAddress(),
                    frame.getRowKey(1).getIpAddress(), frame.getRowKey(2).getIpAddress()));
            ApacheAccessLog second = frame.getRowKey(1);
            // Row keys are the parsed entry objects, and getRowAddress maps one back to its
            // position.
            assertEquals(1, frame.getRowAddress(second));
            assertEquals(302, frame.getValueAt(second, AccessLogColumn.RESPONSE_CODE));
            // A dash in the size field becomes null rather than zero.
            assertNull(frame.getValueAt(second, AccessLogColumn.CONTENT_SIZE));
            assertEquals(2326L, frame.getValueAt(frame.getRowKey(0), AccessLogColumn.CONTENT_SIZE));
        }
    }

    @Test
    void columnsAndCsvExport() throws Exception {
        DataFrame<ApacheAccessLog, AccessLogColumn, Object> frame = JavaDataFrameFactory.fromAccessLog(
                new ByteArrayInputStream(LOG.getBytes(StandardCharsets.UTF_8)));
        // Thirteen columns, of which the last is named userAgent; the header checked below shows
        // the raw bracketed timestamp kept alongside the separate date and time columns.
        assertEquals(13, frame.getColumnCount());
        assertEquals("userAgent", frame.getColumnName(frame.getColumnKey(12)));
        assertEquals(Integer.class, frame.getColumnClass(AccessLogColumn.RESPONSE_CODE));
        assertEquals(Long.class, frame.getColumnClass(AccessLogColumn.CONTENT_SIZE));
        assertEquals(Date.class, frame.getColumnClass(AccessLogColumn.DATE));
        ApacheAccessLog first = frame.getRowKey(0);
        Date day = (Date) frame.getValueAt(first, AccessLogColumn.DATE);
        // DATE holds only the day: formatted in the default zone it shows midnight, so the time of
        // day has been cut off.
        assertEquals("2000-10-10 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss Z");
        // TIME is a String already formatted as HH:mm:ss Z in the default zone; it is compared
        // with the same instant formatted by the test's own formatter.
        assertEquals(time.format(new Date(971186136000L)), frame.getValueAt(first, AccessLogColumn.TIME));

        File csv = new File(dir, "access.csv");
        // The exporter's time zone is static and shared between tests, so it is set for this
        // export only and put back to UTC in finally, even if the export throws.
        SwingDataFrameExporter.setTimeZone(TimeZone.getDefault());
        try {
            SwingDataFrameExporter.exportCSV(frame, csv);
        } finally {
            SwingDataFrameExporter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("ipAddress,clientIdentd,userID,DATE_TIME_STRING,date,time,method,endpoint,protocol,responseCode,contentSize,referer,userAgent",
                lines.get(0));
        // lines.get(2) is the second data row, the POST entry: its null content size is written as
        // an empty field between two commas, and TIME appears as its formatted string.
        assertEquals("10.0.0.2,-,-,11/Oct/2000:01:02:03 +0000,2000-10-11," + time.format(new Date(971226123000L))
                + ",POST,/form,HTTP/1.1,302,,-,curl/7.1", lines.get(2));
        // One header line plus three data rows; the malformed input line produces no row.
        assertEquals(4, lines.size());
    }
}
