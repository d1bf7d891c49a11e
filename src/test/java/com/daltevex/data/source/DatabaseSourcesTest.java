/*
 * Runs the JDBC factory methods against live servers and in-memory H2. Each test first creates its
 * table with execute, then builds a data frame from a query. It then checks column order, Java
 * classes, row keys and values. Server URLs and credentials come from environment variables with
 * local defaults, so the MySQL and PostgreSQL tests need those servers reachable.
 */
package com.daltevex.data.source;

import static com.daltevex.molap.dataframe.java.JavaDataFrameFactory.*;
import static org.junit.jupiter.api.Assertions.*;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.exporter.java.SQLDialectEnum;
import com.daltevex.molap.exporter.java.SwingDataFrameExporter;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

/** MariaDB, PostgreSQL/PostGIS, and H2 in place of Oracle and SQL Server. */
class DatabaseSourcesTest {
    static final String MYSQL = env("MYSQL_URL", "jdbc:mysql://localhost:3306/molap");
    static final String POSTGRES = env("POSTGRES_URL", "jdbc:postgresql://localhost:5432/molap");
    static final String USER = env("DB_USER", "molap");
    static final String PASSWORD = env("DB_PASSWORD", "molap");
    /**
     * The drop comes first so that the create succeeds when the table already exists.
     */
    static final String[] PEOPLE = {"DROP TABLE IF EXISTS source_people",
            "CREATE TABLE source_people (id INT, amount DECIMAL(10, 2), name VARCHAR(20), note TEXT, born DATE)",
            "INSERT INTO source_people VALUES (1, 2.50, 'Ann', 'first', DATE '2020-01-02'),"
                    + " (2, 10.00, 'Bob', 'second', DATE '2021-03-04')"};
    static final String QUERY = "SELECT * FROM source_people ORDER BY id";

    static String env(String name, String fallback) {
        String value = System.getenv(name);
        // An empty variable counts as unset, so it falls back too.
        return value == null || value.isEmpty() ? fallback : value;
    }

    static void execute(String url, String user, String password, String... statements) throws SQLException {
        // One connection serves all the statements in order, and try-with-resources closes both
        // the statement and the connection even when one statement fails.
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    static <T> List<T> list(Iterable<T> items) {
        // Copies an Iterable into a List so that assertEquals can compare it with List.of.
        List<T> result = new ArrayList<>();
        items.forEach(result::add);
        return result;
    }

    static void assertPeople(DataFrame<Integer, String, Object> frame) {
        assertEquals(5, frame.getColumnCount());
        // Column keys are the column names, and getColumnKey takes the position in select order.
        assertEquals("amount", frame.getColumnKey(1));
        List<String> names = List.of("id", "amount", "name", "note", "born");
        assertEquals(names, list(frame.columns()));
        // Date here is java.sql.Date from the java.sql import; DECIMAL maps to BigDecimal, and
        // TEXT and VARCHAR map to String.
        assertEquals(List.of(Integer.class, BigDecimal.class, String.class, String.class, Date.class),
                names.stream().map(frame::getColumnClass).toList());
        // Row keys are the addresses 0 and 1, and ORDER BY id in QUERY puts id 1 at key 0.
        assertEquals(List.of(0, 1), list(frame.rows()));
        assertEquals(2, frame.getRowCount());
        assertEquals(1, frame.getValueAt(0, "id"));
        assertEquals(new BigDecimal("2.50"), frame.getValueAt(0, "amount"));
        assertEquals("Ann", frame.getValueAt(0, "name"));
        assertEquals("second", frame.getValueAt(1, "note"));
        assertEquals(Date.valueOf("2021-03-04"), frame.getValueAt(1, "born"));
    }

    @Test
    void mySQL() throws Exception {
        execute(MYSQL, USER, PASSWORD, PEOPLE);
        assertPeople(fromMySQL(MYSQL, USER, PASSWORD, QUERY));
    }

    @Test
    void postgreSQL() throws Exception {
        execute(POSTGRES, USER, PASSWORD, PEOPLE);
        assertPeople(fromPostgreSQL(POSTGRES, USER, PASSWORD, QUERY));
    }

    @Test
    void postGISGeometriesExportAsWKT() throws Exception {
        execute(POSTGRES, USER, PASSWORD, "DROP TABLE IF EXISTS source_places",
                "CREATE TABLE source_places (name VARCHAR(20), geom geometry)",
                "INSERT INTO source_places VALUES ('a', ST_GeomFromText('POINT(1 2)', 4326)),"
                        + " ('b', ST_GeomFromText('POINT(3 4)', 4326))");
        var frame = fromPostGIS(POSTGRES, USER, PASSWORD, "SELECT name, geom FROM source_places ORDER BY name");
        // A PostGIS geometry column gets the class Geometry, and its values are JTS objects, here
        // a Point at 1, 2.
        assertEquals(Geometry.class, frame.getColumnClass("geom"));
        Point point = (Point) frame.getValueAt(0, "geom");
        assertEquals(1, point.getX());
        assertEquals(2, point.getY());
        assertEquals(2, frame.getRowCount());
        var out = new ByteArrayOutputStream();
        SwingDataFrameExporter.getInstance().exportSQL(frame, "t", SQLDialectEnum.POSTGIS, true, out);
        String sql = out.toString(StandardCharsets.UTF_8);
        // The exported INSERT writes the geometry as WKT text, with a space after POINT and no
        // SRID in the literal.
        assertTrue(sql.contains("\"geom\" geometry\n"), sql);
        assertTrue(sql.contains("INSERT INTO t (\"name\", \"geom\") VALUES ('a', 'POINT (1 2)');"), sql);
    }

    @Test
    void oracleAndSQLServerThroughH2() throws Exception {
        for (String mode : new String[] {"Oracle", "MSSQLServer"}) {
            // Each mode gets its own named in-memory database; DB_CLOSE_DELAY=-1 keeps it alive
            // after execute closes its connection, so the factory's later connection still sees
            // the table.
            String url = "jdbc:h2:mem:" + mode + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
            execute(url, "sa", "", "DROP TABLE IF EXISTS cities", "CREATE TABLE cities (id INT, name VARCHAR(20))",
                    "INSERT INTO cities VALUES (1, 'Oslo'), (2, 'Rome')");
            String query = "SELECT id, name FROM cities ORDER BY id";
            var frame = mode.equals("Oracle")
                    ? fromOracle(url, "sa", "", query) : fromSQLServer(url, "sa", "", query);
            // H2 stores unquoted identifiers in upper case, so the keys are ID and NAME.
            assertEquals(List.of("ID", "NAME"), list(frame.columns()), mode);
            // Read as a Number so the check does not depend on which integer class the mode maps
            // INT to.
            assertEquals(2, ((Number) frame.getValueAt(1, "ID")).intValue(), mode);
            assertEquals("Rome", frame.getValueAt(1, "NAME"), mode);
        }
    }

    @Test
    void wrongPasswordAndMissingTableFail() {
        String wrong = PASSWORD + "x", missing = "SELECT * FROM no_such_table";
        // A rejected login and a query on an absent table must both surface as SQLException.
        assertThrows(SQLException.class, () -> fromMySQL(MYSQL, USER, wrong, "SELECT 1"));
        assertThrows(SQLException.class, () -> fromPostgreSQL(POSTGRES, USER, wrong, "SELECT 1"));
        assertThrows(SQLException.class, () -> fromMySQL(MYSQL, USER, PASSWORD, missing));
        assertThrows(SQLException.class, () -> fromPostgreSQL(POSTGRES, USER, PASSWORD, missing));
    }
}
