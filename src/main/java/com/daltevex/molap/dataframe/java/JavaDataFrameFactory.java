/*
 * Builds data frames from JSON, serialized table models, gzip-compressed serialized frames, comma-
 * and tab-delimited text, Excel workbooks, JDBC queries and Apache access logs. The text, JSON,
 * Excel and JDBC loaders all build a data source object and call loadDataFrame(null) on it. The
 * file-style loaders rethrow any SQLException as IOException, so callers handle one checked
 * exception, while the JDBC loaders let SQLException through. Access logs take their own path:
 * each line is parsed into an ApacheAccessLog row object, and the AccessLogColumn enum supplies
 * typed columns that read their values from those rows.
 */
package com.daltevex.molap.dataframe.java;

import com.daltevex.data.dataframe.DefaultDataFrame;
import com.daltevex.data.db.MySQLDatabaseDriver;
import com.daltevex.data.db.OracleDatabaseDriver;
import com.daltevex.data.db.PostGISDatabaseDriver;
import com.daltevex.data.db.PostgreSQLDatabaseDriver;
import com.daltevex.data.db.SQLServerDatabaseDriver;
import com.daltevex.data.serial.DaltevexObjectInputStream;
import com.daltevex.data.source.CommaDelimitedDataSource;
import com.daltevex.data.source.ExcelDataSource;
import com.daltevex.data.source.JDBCDataSource;
import com.daltevex.data.source.JSONDataSource;
import com.daltevex.data.source.TabDelimitedDataSource;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.HeadDataFrame;
import com.daltevex.molap.dataframe.MutableDataFrame;
import com.daltevex.molap.dataframe.rowmajor.AccessorRowMajorDataFrame;
import com.daltevex.molap.dataframe.rowmajor.RowMajorDataFrame;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInput;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.table.TableModel;

/**
 * Creates data frames from various sources.
 */
public class JavaDataFrameFactory extends CPDataFrameFactory {
    /**
     * Shared instance returned by getInstance; most loaders here are static, but fromJSON
     * overrides an instance method and must be reached through this object.
     */
    private static final JavaDataFrameFactory ourInstance = new JavaDataFrameFactory();

    public static JavaDataFrameFactory getInstance() {
        return ourInstance;
    }

    /**
     * Reads the JSON at the URL through JSONDataSource and rethrows a SQLException from the loader
     * as an IOException with the original as its cause.
     */
    @Override
    public MutableDataFrame<Integer, String, Object> fromJSON(URL url) throws IOException {
        try {
            return new JSONDataSource(url).loadDataFrame(null);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Wraps an existing model in a DefaultDataFrame without copying or reading its rows first.
     */
    public static <V> MutableDataFrame<Integer, String, V> fromTableModel(TableModel tableModel) {
        return new DefaultDataFrame(tableModel);
    }

    /**
     * Loads a serialized table model from the given URL and wraps it as a data frame.
     *
     * @param resource url
     * @return new {@link MutableDataFrame}
     * @throws IOException if the table model cannot be read
     */
    public static MutableDataFrame<Integer, String, Object> fromSerialize(final URL resource) throws IOException {
        // Timing starts just before TableHelper.read, so the printed duration covers the read.
        final long start = System.currentTimeMillis();
        final TableModel tableModel = TableHelper.read(resource, null);

        // Writes a load report to standard output, e.g. "Loaded 1000x4 dataFrame in 35 ms",
        // followed by one "name: class" line per column.
        System.out.println("Loaded " + tableModel.getRowCount() + "x" + tableModel.getColumnCount() + " dataFrame in " + (System.currentTimeMillis() - start) + " ms");
        for (int c = 0; c < tableModel.getColumnCount(); c++) {
            System.out.println(tableModel.getColumnName(c) + ": " + tableModel.getColumnClass(c));
        }
        return new DefaultDataFrame(tableModel);
    }

    /**
     * Uses UTF-8 as the default encoding handed to CommaDelimitedDataSource.
     */
    public static MutableDataFrame<Integer, String, Object> fromCSV(URL resourceURL) throws IOException {
        return fromCSV(resourceURL, "UTF-8");
    }

    /**
     * Loads comma-delimited text with the caller's default encoding, converting SQLException to
     * IOException in the same way as fromJSON.
     */
    public static MutableDataFrame<Integer, String, Object> fromCSV(URL resourceURL, String defaultEncoding) throws IOException {
        try {
            return new CommaDelimitedDataSource(resourceURL, defaultEncoding).loadDataFrame(null);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads tab-delimited text as UTF-8; the typemap builders go straight to
     * TabDelimitedDataSource, and a call that passes none gives it an empty array.
     */
    public static MutableDataFrame<Integer, String, Object> fromTSV(URL resourceURL, TypemapModel.Builder... typemaps) throws IOException {
        try {
            return new TabDelimitedDataSource(resourceURL, "UTF-8", typemaps).loadDataFrame(null);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Lets ExcelDataSource choose the table; the overload below names the table explicitly.
     */
    public static MutableDataFrame<Integer, String, Object> fromExcel(URL resourceURL) throws IOException {
        try {
            return new ExcelDataSource(resourceURL).loadDataFrame(null);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public static MutableDataFrame<Integer, String, Object> fromExcel(URL resourceURL, String tableName) throws IOException {
        try {
            return new ExcelDataSource(resourceURL, tableName).loadDataFrame(null);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * The JDBC loaders differ only in the driver object; url, credentials and query go unchanged
     * to JDBCDataSource. Unlike the file loaders, they declare SQLException and let it propagate.
     */
    public static DataFrame<Integer, String, Object> fromMySQL(
            final String url,
            final String userName,
            final String password,
            final String queryString
    ) throws IOException, SQLException {
        return new JDBCDataSource(new MySQLDatabaseDriver(), url, userName, password, queryString).loadDataFrame(null);
    }

    public static DataFrame<Integer, String, Object> fromPostgreSQL(
            final String url,
            final String userName,
            final String password,
            final String queryString
    ) throws IOException, SQLException {
        return new JDBCDataSource(new PostgreSQLDatabaseDriver(), url, userName, password, queryString).loadDataFrame(null);
    }

    public static DataFrame<Integer, String, Object> fromPostGIS(
            final String url,
            final String userName,
            final String password,
            final String queryString
    ) throws IOException, SQLException {
        return new JDBCDataSource(new PostGISDatabaseDriver(), url, userName, password, queryString).loadDataFrame(null);
    }

    public static DataFrame<Integer, String, Object> fromOracle(
            final String url,
            final String userName,
            final String password,
            final String queryString
    ) throws IOException, SQLException {
        return new JDBCDataSource(new OracleDatabaseDriver(), url, userName, password, queryString).loadDataFrame(null);
    }

    public static DataFrame<Integer, String, Object> fromSQLServer(
            final String url,
            final String userName,
            final String password,
            final String queryString
    ) throws IOException, SQLException {
        return new JDBCDataSource(new SQLServerDatabaseDriver(), url, userName, password, queryString).loadDataFrame(null);
    }

    /**
     * Reads a binary frame from a file while a Swing progress monitor owned by parentComponent
     * reports progress. The monitor wraps the 64 KB buffered file stream, so it counts compressed
     * bytes taken from the file rather than decompressed bytes.
     */
    public static DefaultDataFrame<Object> fromBinary(File file, Component parentComponent) throws IOException {
        ProgressMonitorInputStream monitorInputStream = new ProgressMonitorInputStream(
                parentComponent,
                "Reading " + file.getName(),
                new BufferedInputStream(new FileInputStream(file), 65536));
        ProgressMonitor pm = monitorInputStream.getProgressMonitor();
        // With both delays at 500 ms, the monitor waits half a second before deciding and then
        // pops up only if the remaining read is predicted to take longer than half a second.
        pm.setMillisToDecideToPopup(500);
        pm.setMillisToPopup(500);
        return fromBinary(monitorInputStream);
    }

    public static DefaultDataFrame<Object> fromBinary(File file) throws IOException {
        return fromBinary(new FileInputStream(file));
    }

    /**
     * Decodes a gzip stream of Java serialization that holds one DefaultDataFrame, with a 64 KB
     * buffer on each side of the decompressor. The finally block closes the caller's stream
     * whether the read succeeds or fails, so each overload that opens a stream hands its ownership
     * to this method.
     */
    public static DefaultDataFrame<Object> fromBinary(InputStream inputStream) throws IOException {
        try {
            InputStream is = new BufferedInputStream(new GZIPInputStream(inputStream, 65536), 65536);
            // The anonymous subclass rewrites one class descriptor: when the stream names
            // SimpleTableModel, it returns the local DefaultDataFrame descriptor so the object is
            // rebuilt as that class, and it returns every other descriptor unchanged.
            ObjectInput input = new DaltevexObjectInputStream(is) {
                @Override
                protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
                    ObjectStreamClass osc = super.readClassDescriptor();
                    // Older files were serialized as SimpleTableModel
                    if ("com.daltevex.data.table.SimpleTableModel".equals(osc.getName())) {
                        return ObjectStreamClass.lookup(DefaultDataFrame.class);
                    } else {
                        return osc;
                    }
                }
            };
            // If the top-level object is not a DefaultDataFrame, this cast throws
            // ClassCastException; an unknown class raises ClassNotFoundException, which is wrapped
            // as IOException below.
            return (DefaultDataFrame) input.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
    }

    /**
     * The stream opened here is closed by fromBinary(InputStream).
     */
    public static DefaultDataFrame<Object> fromBinary(URL resource) throws IOException {
        return fromBinary(resource.openStream());
    }

    /**
     * The File and URL variants open a stream and delegate; the try-with-resources reader in
     * fromAccessLog(InputStream) closes it.
     */
    public static DataFrame<ApacheAccessLog, AccessLogColumn, Object> fromAccessLog(File file) throws IOException {
        return fromAccessLog(new FileInputStream(file));
    }

    public static DataFrame<ApacheAccessLog, AccessLogColumn, Object> fromAccessLog(URL url) throws IOException {
        return fromAccessLog(url.openStream());
    }

    /**
     * Builds a row-major frame whose rows are ApacheAccessLog objects and whose columns are all
     * AccessLogColumn constants in declaration order. A line that does not match the log pattern
     * parses to null and is skipped, so the row count equals the number of matching lines, and an
     * empty stream gives an empty frame. The reader decodes bytes with the platform default
     * charset.
     */
    public static DataFrame<ApacheAccessLog, AccessLogColumn, Object> fromAccessLog(InputStream is) throws IOException {
        final AccessorRowMajorDataFrame<ApacheAccessLog, AccessLogColumn, Object> dataFrame = new AccessorRowMajorDataFrame<>(AccessLogColumn.values());
        try (LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(is))) {
            String line = lineNumberReader.readLine();
            while (line != null) {
                final ApacheAccessLog entry = ApacheAccessLog.parseFromLogLine(line);
                if (entry != null) dataFrame.addRow(entry);
                line = lineNumberReader.readLine();
            }
        }
        return dataFrame;
    }

    /**
     * Column definitions for the access-log frame: getType gives each column's value class,
     * getValue pulls the value from one row, and toString supplies the display name. DATE and TIME
     * reparse the stored date-time string on every call instead of reading a field.
     */
    public enum AccessLogColumn implements RowMajorDataFrame.Column<ApacheAccessLog, Object> {
        IP_ADDRESS {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getIpAddress();
            }

            @Override
            public String toString() {
                return "ipAddress";
            }
        },
        CLIENT_IDENTD {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getClientIdentd();
            }

            @Override
            public String toString() {
                return "clientIdentd";
            }
        },
        USER_ID {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getUserID();
            }

            @Override
            public String toString() {
                return "userID";
            }
        },
        DATE_TIME_STRING {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getDateTimeString();
            }

            @Override
            public String toString() {
                // This display name repeats the constant name, unlike the camel-case names of the
                // other columns.
                return "DATE_TIME_STRING";
            }
        },
        DATE {
            // Pattern for the bracketed log timestamp, e.g. "10/Oct/2000:13:55:36 -0700";
            // Locale.US makes the English month abbreviation parse whatever the default locale is.
            // Each constant keeps its own formatter and reuses it on every call.
            SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.US);

            public Class getType() {
                return Date.class;
            }

            // Truncates the parsed instant to midnight by clearing hours, minutes and seconds in
            // the JVM default time zone, so a 13:55:36 entry becomes 00:00:00 local time on the
            // day that instant falls on locally. Milliseconds need no clearing because the pattern
            // has no millisecond field. An unparsable string prints a stack trace and yields null.
            @Override
            public Object getValue(ApacheAccessLog row) {
                try {
                    final Date date = df.parse(row.getDateTimeString());
                    date.setHours(0);
                    date.setMinutes(0);
                    date.setSeconds(0);
                    return date;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String toString() {
                return "date";
            }
        },
        TIME {
            SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.US);
            // outputDf formats in the JVM default time zone, not the offset written in the log.
            SimpleDateFormat outputDf = new SimpleDateFormat("HH:mm:ss Z", Locale.US);

            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                try {
                    final Date date = df.parse(row.getDateTimeString());
                    return outputDf.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String toString() {
                return "time";
            }
        },
        METHOD {
            public Class getType() {
                return String.class;
            }


            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getMethod();
            }

            @Override
            public String toString() {
                return "method";
            }
        },
        ENDPOINT {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getEndpoint();
            }

            @Override
            public String toString() {
                return "endpoint";
            }
        },
        PROTOCOL {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getProtocol();
            }

            @Override
            public String toString() {
                return "protocol";
            }
        },
        RESPONSE_CODE {
            public Class getType() {
                return Integer.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getResponseCode();
            }

            @Override
            public String toString() {
                return "responseCode";
            }
        },
        CONTENT_SIZE {
            public Class getType() {
                return Long.class;
            }

            // Returns null when the log recorded "-" as the size.
            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getContentSize();
            }

            @Override
            public String toString() {
                return "contentSize";
            }
        },
        REFERER {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getReferer();
            }

            @Override
            public String toString() {
                return "referer";
            }
        },
        USER_AGENT {
            public Class getType() {
                return String.class;
            }

            @Override
            public Object getValue(ApacheAccessLog row) {
                return row.getUserAgent();
            }

            @Override
            public String toString() {
                return "userAgent";
            }
        }
    }

    /**
     * Entry of an Apache access log in combined log format.
     */
    public static class ApacheAccessLog implements Serializable {
        private String ipAddress;
        private String clientIdentd; // rare to see anything but the - in this position
        private String userID;
        private String dateTimeString;
        private String method;
        private String endpoint;
        private String protocol;
        /**
         * When built by parseFromLogLine, this comes from the pattern's three-digit group, so it
         * lies between 0 and 999.
         */
        private int responseCode;
        private Long contentSize; // '-' is possible when no bytes sent, so cannot be a primitive
        private String referer;
        private String userAgent;

        /**
         * Stores every field as the raw matched text and converts only two of them: the response
         * code to int, and the content size to Long with "-" mapped to null. A size that is
         * neither "-" nor a number makes Long.parseLong throw NumberFormatException, which passes
         * out of parseFromLogLine and stops an access-log load.
         */
        private ApacheAccessLog(String ipAddress, String clientIdentd, String userID, String dateTime, String method, String endpoint, String protocol, String responseCode, String contentSize, String referer, String userAgent) {
            this.ipAddress = ipAddress;
            this.clientIdentd = clientIdentd;
            this.userID = userID;
            this.dateTimeString = dateTime;
            this.method = method;
            this.endpoint = endpoint;
            this.protocol = protocol;
            this.responseCode = Integer.parseInt(responseCode);
            this.contentSize = "-".equals(contentSize) ? null : Long.parseLong(contentSize);
            this.referer = referer;
            this.userAgent = userAgent;
        }

        // Getters
        public String getIpAddress() {
            return ipAddress;
        }

        public String getClientIdentd() {
            return clientIdentd;
        }

        public String getUserID() {
            return userID;
        }

        public String getDateTimeString() {
            return dateTimeString;
        }

        public String getMethod() {
            return method;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getProtocol() {
            return protocol;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public Long getContentSize() {
            return contentSize;
        }

        public String getReferer() {
            return referer;
        }

        public String getUserAgent() {
            return userAgent;
        }

        // Setters
        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public void setClientIdentd(String clientIdentd) {
            this.clientIdentd = clientIdentd;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public void setDateTimeString(String dateTimeString) {
            this.dateTimeString = dateTimeString;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        /**
         * Takes a primitive, so this setter cannot restore the null that the constructor stores
         * for "-".
         */
        public void setContentSize(long contentSize) {
            this.contentSize = contentSize;
        }

        /**
         * The groups are: non-space IP, identd and user; a bracketed timestamp ending in a sign
         * and a four-digit offset; a quoted request split on single spaces into method, path and
         * protocol; a three-digit status; a non-space size; then a quoted referer and a quoted
         * user agent. A request with other than three space-separated parts does not match, and
         * neither does an empty quoted referer or agent, because each needs at least one
         * character.
         */
        private static final String LOG_ENTRY_PATTERN =
                // 1:IP 2:client 3:user 4:date time                   5:method 6:req 7:proto   8:respcode 9:size 10:referrer    11:useragent
                "^(\\S+) (\\S+)\\s+(\\S+)\\s+\\[([\\w:/]+\\s[+\\-]\\d{4})\\] \"(\\S+) (\\S+) (\\S+)\" (\\d{3}) (\\S+) \"(.+)\" \"(.+)\"";

        private static final Pattern PATTERN = Pattern.compile(LOG_ENTRY_PATTERN);

        // Parse a single log line
        public static ApacheAccessLog parseFromLogLine(String logline) {
            // find runs a pattern anchored with ^ but not $, so any text after the last quote is
            // ignored. An unmatched line is reported on standard error and returns null for the
            // caller to skip.
            Matcher m = PATTERN.matcher(logline);
            if (!m.find()) {
                System.err.println("Error parsing logline "+logline);
                return null;
            }
            return new ApacheAccessLog(m.group(1), m.group(2), m.group(3), m.group(4),
                    m.group(5), m.group(6), m.group(7), m.group(8), m.group(9),
                    m.group(10), m.group(11));
        }

        @Override
        public String toString() {
            // Rebuilds a combined-log line from the fields; a null content size prints as "null"
            // rather than "-".
            return String.format(
                    "%s %s %s [%s] \"%s %s %s\" %s %s \"%s\" \"%s\"",
                    ipAddress, clientIdentd, userID, dateTimeString, method, endpoint,
                    protocol, responseCode, contentSize, referer, userAgent);
        }
    }

    /**
     * Demonstration entry point: loads JSON from a remote query URL, prints its first ten rows,
     * then measures how fast values can be read.
     */
    public static void main(String[] args) {
        try {
            new String(Files.readAllBytes(Paths.get("/Users/jdoe/data/high-d/wrl_ppl_poc_p_unhcr.json")));

            final DataFrame<Integer, String, Object> dataFrame;

            final JavaDataFrameFactory dataFrameFactory = JavaDataFrameFactory.getInstance();

            final URL url = new URL("https://geoservice.unhcr.org/arcgis/rest/services/wrl_services/wrl_ppl_poc_p_unhcr/FeatureServer/0/query?where=&objectIds=&time=&geometry=&geometryType=esriGeometryMultipoint&inSR=&spatialRel=esriSpatialRelIntersects&relationParam=&outFields=pcode%2Ciso3%2Cname%2C+name_alt+%2Cloc_type%2Cloc_subtype%2Ccreatedate%2Ccreateby%2Cclosedate%2Cupdatedate%2Cupdateby%2Csource%2Cunhcr_assist%2Cfootnote%2Ccomments%2Cstatus&returnGeometry=true&maxAllowableOffset=&geometryPrecision=&outSR=&gdbVersion=&returnDistinctValues=false&returnIdsOnly=false&returnCountOnly=false&orderByFields=&groupByFieldsForStatistics=&outStatistics=&returnZ=false&returnM=false&f=pjson");
            // Prints the whole query URL in its URL-encoded form.
            System.out.println(URLEncoder.encode(url.toExternalForm(), "UTF-8"));
            dataFrame = dataFrameFactory.fromJSON(url);

            new HeadDataFrame(dataFrame, 10).print();

            // Count how many full passes over all values fit into ten seconds
            final long start = System.currentTimeMillis();
            int i = 0;
            do {
                for (Integer row : dataFrame.rows()) {
                    for (String column : dataFrame.columns()) {
                        dataFrame.getValueAt(row, column);
                    }
                }
                i++;
            } while (System.currentTimeMillis() - start < 10 * 1000);
            // Prints the pass count; because the loop is a do-while, at least one pass runs even
            // if a single pass takes longer than ten seconds.
            System.out.println(i);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
