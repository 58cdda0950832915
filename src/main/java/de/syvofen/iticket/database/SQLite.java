/*
 * Opens one SQLite database file through JDBC and runs table checks, table creation and plain SQL
 * statements on the single connection it keeps. open has to come first: checkTable, createTable
 * and query call methods on connection, which stays null until open succeeds, and checkConnection
 * reports whether that connection is open. SQL and driver failures are logged as warnings with the
 * prefix and come back as false or null instead of exceptions, and close can be called whether or
 * not open worked.
 */
package de.syvofen.iticket.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * The SQLite file <location>/<name>.db. SQL errors are logged, not thrown.
 */
public class SQLite {

    public String name;
    private Logger log;
    private String prefix;
    private File file;
    private Connection connection = null;

    public SQLite(Logger log, String prefix, String name, String location){
        this.log = log;
        this.prefix = prefix;
        this.name = name;
        file = new File(location, name + ".db");
    }

    public void open(){
        try {
            // SQLite creates a missing database file but not missing folders, so the location
            // folder is made first.
            file.getParentFile().mkdirs();
            // Registers the driver with the class loader that holds it, as a server's plug-in needs.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        } catch (ClassNotFoundException | SQLException ex) {
            log.warning(prefix + "Could not open " + file + ": " + ex.getMessage());
        }
    }

    public void close(){
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ex) {
            log.warning(prefix + "Could not close " + file + ": " + ex.getMessage());
        }
    }

    public Connection getConnection(){
        return connection;
    }

    public boolean checkConnection(){
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException ex) {
            return false;
        }
    }

    public boolean checkTable(String table){
        // The table name is passed as a pattern, so '_' and '%' in it match any character; any row
        // in the result counts as found.
        try (ResultSet tables = connection.getMetaData().getTables(null, null, table, null)) {
            return tables.next();
        } catch (SQLException ex) {
            log.warning(prefix + "Could not check table " + table + ": " + ex.getMessage());
            return false;
        }
    }

    public boolean createTable(String query){
        try (Statement statement = connection.createStatement()) {
            statement.execute(query);
            return true;
        } catch (SQLException ex) {
            log.warning(prefix + "Could not create table: " + ex.getMessage());
            return false;
        }
    }

    /**
     * A SELECT gives its ResultSet, which already stands on its first row for getters and still
     * returns that row on the first next(). Other statements give null.
     */
    public ResultSet query(String query){
        try {
            // The statement is left open when a result set is returned, since closing it would
            // close that result set too; the caller then owns both.
            Statement statement = connection.createStatement();
            if (statement.execute(query)) {
                return statement.getResultSet();
            }
            statement.close();
        } catch (SQLException ex) {
            log.warning(prefix + "Query failed: " + ex.getMessage());
        }
        return null;
    }
}
