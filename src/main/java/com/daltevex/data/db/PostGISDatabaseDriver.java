/*
 * Extends PostgreSQLDatabaseDriver so that columns whose database type name is geometry are
 * reported as JTS Geometry. Their values are parsed from the hex string the server returns,
 * through WKBReader. Every other column defers to the base driver.
 */
package com.daltevex.data.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

/**
 * PostgreSQL with PostGIS: geometry columns come back as JTS geometries, read from the hex EWKB
 * that the server returns.
 */
public class PostGISDatabaseDriver extends PostgreSQLDatabaseDriver {

    @Override
    public Class getColumnClass(ResultSetMetaData metaData, int column) throws SQLException {
        return isGeometry(metaData, column) ? Geometry.class : super.getColumnClass(metaData, column);
    }

    @Override
    public Object getValue(ResultSet resultSet, int column) throws SQLException {
        // The type is checked for each value from the result set's metadata, matching the test
        // that getColumnClass uses.
        if (!isGeometry(resultSet.getMetaData(), column)) {
            return super.getValue(resultSet, column);
        }
        final String hex = resultSet.getString(column);
        try {
            // A SQL NULL stays null; otherwise hexToBytes turns each pair of hex digits into one
            // byte before parsing.
            return hex == null ? null : new WKBReader().read(WKBReader.hexToBytes(hex));
        } catch (ParseException e) {
            // Wrapping malformed WKB as SQLException lets loaders handle one exception type.
            throw new SQLException(e);
        }
    }

    private static boolean isGeometry(ResultSetMetaData metaData, int column) throws SQLException {
        // The match is exact and case-sensitive, so other type names fall through to the base
        // class.
        return "geometry".equals(metaData.getColumnTypeName(column));
    }
}
