/*
 * Runs one query through a DatabaseDriver and copies the whole result into a DefaultDataFrame. The
 * driver opens the connection, decides each column's class and converts each value, so a driver
 * subclass such as PostGISDatabaseDriver changes what comes back without this class changing. The
 * result set, statement and connection are closed in reverse order when loading ends, including on
 * failure.
 */
package com.daltevex.data.source;

import com.daltevex.data.dataframe.DefaultDataFrame;
import com.daltevex.data.db.DatabaseDriver;
import com.daltevex.molap.dataframe.MutableDataFrame;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the result of a query, run as it is given, through a database driver.
 */
public class JDBCDataSource {
    private final DatabaseDriver driver;
    private final String url;
    private final String userName;
    private final String password;
    private final String queryString;

    public JDBCDataSource(DatabaseDriver driver, String url, String userName, String password, String queryString) {
        this.driver = driver;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.queryString = queryString;
    }

    public MutableDataFrame<Integer, String, Object> loadDataFrame(Component parentComponent) throws SQLException {
        try (Connection connection = driver.getConnection(url, userName, password);
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(queryString)) {
            final ResultSetMetaData metaData = resultSet.getMetaData();
            final String[] names = new String[metaData.getColumnCount()];
            final Class[] classes = new Class[names.length];
            for (int c = 0; c < names.length; c++) {
                // JDBC columns are numbered from 1, so array position c is column c + 1;
                // getColumnLabel gives a column's AS alias where the query sets one.
                names[c] = metaData.getColumnLabel(c + 1);
                classes[c] = driver.getColumnClass(metaData, c + 1);
            }
            final List<Object[]> rows = new ArrayList<>();
            // All rows are held in memory before the frame is built; an empty result gives a frame
            // with columns but no rows.
            while (resultSet.next()) {
                final Object[] row = new Object[names.length];
                for (int c = 0; c < names.length; c++) {
                    // Each value goes through the driver, so a subclass's conversion applies to
                    // every cell.
                    row[c] = driver.getValue(resultSet, c + 1);
                }
                rows.add(row);
            }
            return new DefaultDataFrame<>(names, classes, rows.toArray(new Object[0][]));
        }
    }
}
