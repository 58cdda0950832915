/*
 * Greets each joining player and, for holders of the full or admin iTicket permission, reports how
 * many tickets still have status new, the value createticket stores. A fresh Database and Helper
 * are built per join, so config.yml and the language file are read from disk each time. The count
 * query runs between connect and disconnect, with its result kept in the shared rs field.
 */
package de.syvofen.iticket;

import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener, Debug, IDatabase, StaticVars {

   @EventHandler
   public void CheckAnswer(PlayerJoinEvent evt){
       Database dbc = new Database();
       Helper help = new Helper();
       
       Player player = evt.getPlayer();
       
       player.sendMessage("On this server runs the iTicket Plugin. If you have a problem or question? Then write a Ticket.");
       player.sendMessage("Write /saw or /showanswer to show answers of your tickets.");
       if(player.hasPermission("iTicket.*") || player.hasPermission("iTicket.admin.*")){
            String query = "SELECT Count(*) AS Count FROM itk_Ticket WHERE Status='new'";
            dbc.connect();
            dbc.rs = dbc.connection.query(query);
            try {
                    // A COUNT query returns a single row, so one next() positions on it.
                    dbc.rs.next();
                    int count = dbc.rs.getInt("Count");
                    String sCount = String.valueOf(count);
                    
                    // Only exactly one uses the singular text; every other count, zero included,
                    // goes through COUNT replacement, e.g. 0 yields the plural text with 0 in
                    // place.
                    if(count == 1){
                        player.sendMessage(ChatColor.GOLD + help.loadMessage(joinUserNewAnswerOne));
                    }else{
                        player.sendMessage(ChatColor.GOLD + help.loadMessage(joinUserNewAnswerMore,sCount));
                    }
            }catch (SQLException sqle) {
                Ticket.log.warning("SQLException: " + sqle.getMessage());
                Ticket.log.warning("SQLState: " + sqle.getSQLState());
                Ticket.log.warning("VendorError: " + sqle.getErrorCode());
            }catch(Exception ex){
                System.out.println(ex);
                Ticket.log.log(Level.SEVERE, "Error while doing Player EventListener", ex);
            }
            dbc.disconnect();
        }
    }
}
