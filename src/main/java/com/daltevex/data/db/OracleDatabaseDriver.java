/*
 * Supplies the JDBC driver class name that DatabaseDriver loads before connecting.
 */
package com.daltevex.data.db;

/**
 * The Oracle JDBC driver.
 */
public class OracleDatabaseDriver extends DatabaseDriver {

    @Override
    public String getDriverClassName() {
        return "oracle.jdbc.OracleDriver";
    }
}
