/*
 * Plugin entry point: on enable it writes the default config, prepares the language files, makes
 * sure both database tables exist and registers the join listener. onCommand dispatches on the
 * command name to handlers that check permissions, validate arguments, run SQL through the one
 * shared Database and reply with texts from Helper. Each handler that touches the database
 * connects itself and disconnects before returning, and result rows are kept in the shared rs
 * field. Players create tickets with createticket; admins answer through ticketanswer and view,
 * count and delete tickets with the other commands.
 */
package de.syvofen.iticket;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Ticket extends JavaPlugin implements Listener, Debug, IDatabase, StaticVars {

    /**
     * Set in onEnable and read by Helper and PlayerListener when logging; it is null before the
     * plugin is enabled.
     */
    public static Logger log;
    private PlayerListener PlayerListener;
    public Ticket plugin;
    /**
     * One Database for all commands; each handler that uses it connects and disconnects around its
     * own queries.
     */
    private Database dbc = new Database();
    private Helper help = null;
    // ---------
    // Methoden
    // ---------

    // ---------------------------
    // Load: PlugIn wird geladen
    // ---------------------------
    @Override
    public void onEnable() {
        
        // Must run first: it saves config.yml, which the Helper constructor reads from disk for
        // the language setting.
        loadConfig();
        help = new Helper();
        // de.yml is written with its defaults before loadLang, so with the default language de the
        // chosen file already holds every key.
        help.loadLanguageDe();
        help.loadLang();
        // Creates any missing table before commands or the listener query it.
        dbc.checkdb();
        log = this.getLogger();
        PlayerListener = new PlayerListener();
        // From here on each player join runs PlayerListener.CheckAnswer.
        getServer().getPluginManager().registerEvents(PlayerListener, this);
        log.info("iTicket enabled.");
    }

    // -------------------------------
    // Disable: PlugIn wird entladen
    // -------------------------------
    @Override
    public void onDisable() {
        log.info("iTicket disabled");
    }

    // ---------------------------
    // LoadConfig: Config laden
    // ---------------------------
    public void loadConfig(){
        // Defaults apply only to keys missing from the existing config.yml; copyDefaults below
        // makes saveConfig write them out.
        getConfig().addDefault("config.language","de");
        
        // Keys follow cat1, cat2 and so on because showcategories looks them up by that pattern,
        // so the map order does not matter.
        HashMap<String,Object> cats = new HashMap<String,Object>();
        
        cats.put("cat1", "Feedback");
        cats.put("cat2","Bug");
        cats.put("cat3","Greefing");
        cats.put("cat4","Question");
        
        getConfig().addDefault("config.categories", cats);
        
        getConfig().options().header("===========ENGLISH===========\nThis is the default Configuration File of iTicket.\nFor more information how to configure the Plugin visit http://wiki.example-server.example/show/ITicket\n" +
                "===========DEUTSCH===========\nDies ist die Standard Konfiguration von iTicket.\n" +
                "Für weitere Informationen über das Konfigurieren des Plugins schaue auf http://wiki.example-server.example/show/ITicket\n");
        getConfig().options().copyHeader(true);
        getConfig().options().copyDefaults(true);
        
        // Saving here creates config.yml before Helper reads it.
        saveConfig();
        
    }

    // ---------------------------
    // onCommand: Befehle
    // ---------------------------
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        //createticket
        if (cmd.getName().equalsIgnoreCase("createticket")) {
            // Tickets are stored under the sender name, so only players may create them. A player
            // lacking all three permissions falls through to the final return false, which Bukkit
            // answers with the command usage text.
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
                return true;
            }
            else if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.user.*") || sender.hasPermission("iTicket.user.createticket")) {
                // Needs a title in args[0] and at least one word of the quoted message from
                // args[1] on.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + help.loadMessage(toFewArguments));
                    return false;
                } else {
                    // The message spans args[1] to the last argument and must open and close with
                    // a double quote, because the server splits command text on spaces.
                    int x = args.length;
                    
                    if (args[1].startsWith("\"") && args[x - 1].endsWith("\"")) {
                        String out = "";
                        // Rejoins the words with a space after each, e.g. args Bug, "Door and
                        // broken" give out as "Door broken" plus one space, 14 characters, and
                        // substring(1, 12) below leaves Door broken.
                        for (int y = 1; y < x; y++) {
                            out = out + args[y] + " ";
                        }
                        int strLenght = out.length();

                        // strip the leading quote and the trailing quote plus space
                        out = out.substring(1, strLenght - 2);
                        
                        // Single quotes are doubled so they stay inside the SQL string literals;
                        // every new ticket gets status new, which the join listener counts.
                        String query = "INSERT INTO " + table + " (Title,Message,User,Status)" + "VALUES " + "('" + args[0].replace("'", "''") + "','" + out.replace("'", "''") + "','" + sender.getName().replace("'", "''") + "','new');";
                        dbc.connect();
                        dbc.rs = dbc.connection.query(query);
                        // A returned result, if any, is closed before disconnecting; if closing
                        // fails the field is simply cleared.
                        if(dbc.rs != null){
                            try {
                                dbc.rs.close();
                            } catch (SQLException sqlEx) {
                                dbc.rs = null;
                            }
                        }
                        dbc.disconnect();
                        
                        sender.sendMessage(ChatColor.GREEN + help.loadMessage(ticketCreated));
                        
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + help.loadMessage(useQuotes));
                        return true;
                    }
                }
            }
        }
        
        else if (cmd.getName().equalsIgnoreCase("showanswer")){
            // Without permission this branch returns false, so Bukkit shows the usage text.
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.user.*") || sender.hasPermission("iTicket.user.showanswer")) {
                // Lists the answers to the sender's own tickets. The name goes in as a parameter.
                String query = "SELECT a.ID_Ticket, a.Author, a.Message FROM " + table2 + " a JOIN " + table + " t ON a.ID_Ticket = t.ID_Ticket WHERE t.User = ?";
                dbc.connect();
                try {
                    // Built on the raw connection from getConnection so the sender name can be
                    // bound as a parameter.
                    PreparedStatement statement = dbc.connection.getConnection().prepareStatement(query);
                    statement.setString(1, sender.getName());
                    dbc.rs = statement.executeQuery();
                    // The first next() both tests for an empty result and moves onto the first
                    // row, which is why the listing loop is a do-while.
                    if (!dbc.rs.next()){
                        sender.sendMessage(ChatColor.GOLD + help.loadMessage(noAnswers));
                    }
                    else {
                        sender.sendMessage(ChatColor.GOLD + help.loadMessage(answerList));
                        sender.sendMessage(ChatColor.GOLD + help.loadMessage(ticketHeadId) + " | " + help.loadMessage(answerHeadAuthor) + " | " + help.loadMessage(ticketHeadMessage));
                        sender.sendMessage(ChatColor.GOLD + "----------------------------------");
                        do {
                            sender.sendMessage(ChatColor.GOLD + (dbc.rs.getInt("ID_Ticket") + " | " + dbc.rs.getString("Author") + " | " + dbc.rs.getString("Message")));
                        } while (dbc.rs.next());
                    }
                } catch (SQLException sqle) {
                    log.warning("SQLException: " + sqle.getMessage());
                    log.warning("SQLState: " + sqle.getSQLState());
                    log.warning("VendorError: " + sqle.getErrorCode());
                }
                dbc.disconnect();
                return true;
            }
            return false;
        }
        
        else if (cmd.getName().equalsIgnoreCase("viewtickets")){
            // Admins see every ticket from all players; without permission the handler still
            // returns true and sends nothing.
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.admin.*") || sender.hasPermission("iTicket.admin.viewtickets")) {
                String query = "SELECT * FROM " + table;
                dbc.connect();
                dbc.rs = dbc.connection.query(query);
                try {
                        String listInfo = help.loadMessage(ticketList);

                        String listHead = help.loadMessage(ticketHeadId) + " | " + help.loadMessage(ticketHeadTitle) + " | " + help.loadMessage(ticketHeadMessage) + " | " + help.loadMessage(ticketHeadUser) + " | " + help.loadMessage(ticketHeadState);

                        String listUnderHead = "--------------------------------------";

                        String list = "";

                        // Same empty test as in showanswer; the do-while prints the row already
                        // reached before advancing.
                        if (!dbc.rs.next()){
                           sender.sendMessage(ChatColor.GOLD + help.loadMessage(noTickets));
                        }
                        else {
                            sender.sendMessage(ChatColor.GOLD + listInfo);
                            sender.sendMessage(ChatColor.GOLD + listHead);
                            sender.sendMessage(ChatColor.GOLD + listUnderHead);

                            do {
                               // Columns follow the heading order: id, title, message, user,
                               // status; Supporter is not shown.
                               list = (dbc.rs.getInt("ID_Ticket")) + " | " + dbc.rs.getString("Title") + " | " + dbc.rs.getString("Message") + " | " + dbc.rs.getString("User") + " | " + dbc.rs.getString("Status");
                               sender.sendMessage(ChatColor.GOLD + list);
                            } while (dbc.rs.next());
                        }
                    } catch (SQLException sqle) {
                        log.warning("SQLException: " + sqle.getMessage());
                        log.warning("SQLState: " + sqle.getSQLState());
                        log.warning("VendorError: " + sqle.getErrorCode());
                    }
                dbc.disconnect();
            }
            return true;
        }
        
        else if (cmd.getName().equalsIgnoreCase("delticket")){
            // Needs exactly one argument, the ticket id; zero, two or more are refused with a
            // message and false, which also brings up the usage text.
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.admin.*") || sender.hasPermission("iTicket.admin.delticket")) {
               
                if(args.length < 1){
                    sender.sendMessage(ChatColor.RED + help.loadMessage(toFewArguments));
                    return false;
                }else if(args.length > 1){
                    sender.sendMessage(ChatColor.RED + help.loadMessage(toManyArguments));
                    return false;
                }else{
                    dbc.connect();
                    // Only the ticket row is removed; answers stored for that id stay in the
                    // answer table.
                    String query = "DELETE FROM " + table + " WHERE ID_Ticket='" + args[0].replace("'", "''") + "';";
                    dbc.connection.query(query);
                    dbc.disconnect();
                    sender.sendMessage(ChatColor.GREEN + help.loadMessage(ticketDeleted));
                }
            
            }
            return true;
        }
        
        else if (cmd.getName().equalsIgnoreCase("cleartickets")){
            // Without permission nothing is sent and true is returned, so no usage text appears.
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.admin.*") || sender.hasPermission("iTicket.admin.cleartickets")) {
                if(args.length != 0){
                    sender.sendMessage(ChatColor.RED + help.loadMessage(toManyArguments));
                    return false;
                }
                dbc.connect();
                // Empties the ticket table only; rows in the answer table are left as they are.
                String query = "DELETE FROM "+table+";";
                dbc.connection.query(query);
                dbc.disconnect();
                sender.sendMessage(ChatColor.GREEN + help.loadMessage(ticketsDeleted));
            }
            return true;
        }
        
        else if (cmd.getName().equalsIgnoreCase("listtickets")){
            // Reports only the total number of tickets, of any status and user.
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.admin.*") || sender.hasPermission("iTicket.admin.listticket")) {
                if(args.length != 0){
                    sender.sendMessage(ChatColor.RED + help.loadMessage(toManyArguments));
                    return false;
                }
                
                dbc.connect();
                String query = "SELECT count(*) AS Count FROM " + table;
                dbc.rs = dbc.connection.query(query);
                try {
                    dbc.rs.next();
                    // The count replaces COUNT in the message, e.g. 7 rows turn a text containing
                    // COUNT into one containing 7.
                    sender.sendMessage(ChatColor.GOLD + help.loadMessage(ticketCount,String.valueOf(dbc.rs.getInt("Count"))));
                } catch (SQLException sqle) {
                    log.warning("SQLException: " + sqle.getMessage());
                    log.warning("SQLState: " + sqle.getSQLState());
                    log.warning("VendorError: " + sqle.getErrorCode());
                }
                dbc.disconnect();
            }
            return true;
        }
        
        else if (cmd.getName().equalsIgnoreCase("ticketanswer")){
            // Admins answer a ticket by id: args[0] is the ticket id and the rest is the quoted
            // message, parsed as in createticket.
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.admin.*") || sender.hasPermission("iTicket.admin.answerticket")) {
               
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + help.loadMessage(toFewArguments));
                    return false;
                } else {
                    int x = args.length;
                    
                    if (args[1].startsWith("\"") && args[x - 1].endsWith("\"")) {
                        String out = "";
                        for (int y = 1; y < x; y++) {
                            out = out + args[y] + " ";
                        }
                        int strLenght = out.length();

                        // strip the leading quote and the trailing quote plus space
                        out = out.substring(1, strLenght - 2);
                        
                        // The answer is stored with the sender as Author; the ticket row itself,
                        // including its Status, is not touched.
                        String query = "INSERT INTO " + table2 + " (ID_Ticket,Message,Author)" + "VALUES " + "('" +  args[0].replace("'", "''") + "','" + out.replace("'", "''") + "','" + sender.getName().replace("'", "''") + "');";
                        dbc.connect();
                        dbc.rs = dbc.connection.query(query);

                        if(dbc.rs !=null){
                            try {
                                dbc.rs.close();
                            } catch (SQLException sqlEx) {
                                dbc.rs = null;
                            }
                        }
                        dbc.disconnect();
                        
                        sender.sendMessage(ChatColor.GREEN + help.loadMessage(answerSend));
                        
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + help.loadMessage(useQuotes));
                        return true;
                    }
                }
            }
            // Reached only without permission; unlike showanswer it returns true, so no usage text
            // follows.
            return true;
        }
        
        else if (cmd.getName().equalsIgnoreCase("tickets")){
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.user.*") || sender.hasPermission("iTicket.user.tickets")) {
                // Lists only the sender's own tickets. The User column is left out of the heading and
                // of each row because it always equals the sender.
                String query = "SELECT * FROM "+table+" WHERE User='"+sender.getName().replace("'", "''")+"';";
                dbc.connect();
                dbc.rs = dbc.connection.query(query);
                try {	  
                        String listInfo = help.loadMessage(ticketList);

                        String listHead = help.loadMessage(ticketHeadId) + " | " + help.loadMessage(ticketHeadTitle) + " | " + help.loadMessage(ticketHeadMessage) + " | " + help.loadMessage(ticketHeadState);
							
                        String listUnderHead = "----------------------------------";
			
                        String list = "";
			
                        // Same empty test and do-while pattern as in viewtickets.
                        if (!dbc.rs.next()){
                            sender.sendMessage(ChatColor.GOLD + help.loadMessage(noTickets));
                        }
                        else {
                            sender.sendMessage(ChatColor.GOLD + listInfo);
                            sender.sendMessage(ChatColor.GOLD + listHead);
                            sender.sendMessage(ChatColor.GOLD + listUnderHead);
                            do {
                                list =  (dbc.rs.getInt("ID_Ticket")) + " | " 
                                        + dbc.rs.getString("Title") + " | " 
                                        + dbc.rs.getString("Message") + " | " 
                                        + dbc.rs.getString("Status");
                                sender.sendMessage(ChatColor.GOLD + list);
                                    
                            }while (dbc.rs.next());  
                        }
                    }catch (SQLException sqle) {
                        log.warning("SQLException: " + sqle.getMessage());
                        log.warning("SQLState: " + sqle.getSQLState());
                        log.warning("VendorError: " + sqle.getErrorCode());
                    }
                dbc.disconnect();
            }
            return true;
        } 
        
        else if(cmd.getName().equalsIgnoreCase("showcategories")){
            if (sender.hasPermission("iTicket.*") || sender.hasPermission("iTicket.user.*") || sender.hasPermission("iTicket.user.showcategories")){
                
                // Shallow values of the categories section, keyed cat1, cat2 and so on as
                // loadConfig writes them.
                Map<String,Object> cats = getConfig().getConfigurationSection("config.categories").getValues(false);
                String catPref = "cat";
                
                sender.sendMessage(ChatColor.GOLD + help.loadMessage(catHead));
                sender.sendMessage(ChatColor.GOLD + "-------------------------");
                
                // Looks keys up by number rather than iterating the map, so output follows cat1,
                // cat2 order; with the four defaults i runs 0 to 3 and prints cat1 to cat4. Keys
                // must run from cat1 without gaps, since any catN lookup that finds no entry
                // prints the text null.
                for(int i=0;i < cats.size(); i++){
                    String cat = catPref+String.valueOf(i+1);
                    
                    sender.sendMessage(ChatColor.GOLD + String.valueOf(cats.get(cat)));
                }
                
                return true;
            }
            
        }
        // Reached for unknown commands and for createticket or showcategories without permission.
        return false;
    }

}
