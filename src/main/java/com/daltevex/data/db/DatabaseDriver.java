package com.daltevex.data.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A database's JDBC driver: opens connections and gives the classes and values of query results.
 */
public abstract class DatabaseDriver {

    /**
     * The name of the JDBC driver class.
     */
    public abstract String getDriverClassName();

    public Connection getConnection(String url, String userName, String password) throws SQLException {
        try {
            Class.forName(getDriverClassName());
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        return DriverManager.getConnection(url, userName, password);
    }

    public Class getColumnClass(ResultSetMetaData metaData, int column) throws SQLException {
        try {
            return Class.forName(metaData.getColumnClassName(column));
        } catch (ClassNotFoundException e) {
            return Object.class;
        }
    }

    public Object getValue(ResultSet resultSet, int column) throws SQLException {
        return resultSet.getObject(column);
    }
}
