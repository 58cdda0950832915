/*
 * Shared constants: the plugin folder, database name, ticket and answer table names, and the
 * statements that create both tables. The answer table holds ticket ids by value, with no declared
 * foreign key.
 */
package de.syvofen.iticket;

public interface IDatabase {

    String location = "plugins/iTicket";
    String db = "iTicket";
    String table = "itk_Ticket";
    String table2 = "itk_Answer";
    String tblTicketCreateQuery = "CREATE TABLE " + table + "(ID_Ticket INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Title VARCHAR(255) NOT NULL, Message TEXT NOT NULL, User VARCHAR(255) NOT NULL,Status VARCHAR(255) NOT NULL,Supporter VARCHAR(255))";
    String tblAnswerCreateQuery = "CREATE TABLE " + table2 + "(ID_ANSWER INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ID_Ticket INTEGER NOT NULL,Message TEXT NOT NULL,Author VARCHAR(255) NOT NULL)";
}
