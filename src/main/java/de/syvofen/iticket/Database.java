/*
 * Wraps an SQLite connection built from the folder, database name, table names and create
 * statements inherited from IDatabase. Callers connect, run queries through the connection field,
 * keep results in the shared rs field, then disconnect. checkdb does one such open and close
 * cycle. In it, each missing table is created and the outcome logged, or a warning is logged when
 * the connection check fails.
 */
package de.syvofen.iticket;

import de.syvofen.iticket.database.SQLite;

import java.sql.ResultSet;
import java.util.logging.Logger;

public class Database implements IDatabase {

    /**
     * Public so command and listener code can keep the current result here; each new query
     * overwrites it.
     */
    public ResultSet rs = null;

    protected SQLite connection = null;
    protected boolean checkcon = false;
    protected boolean checkdb = false;
    protected boolean createtbl = false;

    protected Logger dblog = Logger.getLogger(Database.class.getName());
    private Logger log = Logger.getLogger(Database.class.getName());

    public Database(){
        connection = new SQLite(dblog, "", db, location);
    }
    
    public void connect(){
        connection.open();
    }

    public void disconnect(){
        connection.close();
    }

    public void checkdb(){
        connect();
        checkcon = connection.checkConnection();
        if(checkcon == true){
            checkdb = connection.checkTable(table);
            if(!checkdb){
                createtbl = connection.createTable(tblTicketCreateQuery);
                if(createtbl){
                    log.info("Table: "+table+" was successfully created.");
                }else{
                    log.warning("Can't create table: "+table+".");
                }
            }
            checkdb = connection.checkTable(table2);
            if(!checkdb){
                createtbl = connection.createTable(tblAnswerCreateQuery);
                if(createtbl){
                    log.info("Table: "+table2+" was successfully created.");
                }else{
                    log.warning("Can't create table: "+table2+".");
                }
            }
        }else{
            log.warning("Connection to Database "+connection.name+ " failed.");
        }
        
        disconnect();
    }

}
