/*
 * Loads YAML texts for player messages from plugins/iTicket and returns them by key. The
 * constructor reads config.yml straight from disk, so the plugin config must already be saved; its
 * language setting picks the message file named after it. A separate German file, de.yml, is given
 * a default text for every StaticVars key and saved. loadMessage loads the chosen file on first
 * use, falls back to a fixed text for unknown keys and can replace each COUNT placeholder with a
 * number.
 */
package de.syvofen.iticket;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Helper implements StaticVars,Debug{
    
    private String lang = null;
    private File langFile = null;
    private FileConfiguration langConfig = null;
    private FileConfiguration languageDe = null;
    private File languageDeFile = null;
    private FileConfiguration config = null;
    private String location = "plugins/iTicket";
    
    public Helper(){
        File cfg = new File(location, "config.yml");
        config = YamlConfiguration.loadConfiguration(cfg);
        
    }
    
    /**
     * The file is fixed on the first call; later calls reload that same file even if
     * config.language has changed since.
     */
    public void loadLang() {
        lang = config.getString("config.language");
        if (langFile == null) {
            langFile = new File(location, lang + ".yml");
        }
        langConfig = YamlConfiguration.loadConfiguration(langFile);
        langConfig.options().copyDefaults(true);

        // Writing it back makes sure the file exists on disk after the first load.
        saveLangConfig();
    }

    public void saveLangConfig() {
        if (langConfig == null || langFile == null) {
            return;
        }
        try {
            langConfig.save(langFile);
        } catch (IOException ex) {
            Ticket.log.log(Level.SEVERE, "Could not save config to " + langFile, ex);
        }
    }

    /**
     * Loads de.yml lazily, so callers always get a filled configuration.
     */
    public FileConfiguration getCustomConfig() {
        if (languageDe == null) {
            loadLanguageDe();
        }
        return languageDe;
    }

    public void loadLanguageDe() {
        if (languageDeFile == null) {
            languageDeFile = new File(location, "de.yml");
        }
        // Defaults only fill keys absent from the file; values already saved there, edited
        // translations included, are kept.
        languageDe = YamlConfiguration.loadConfiguration(languageDeFile);
        languageDe.addDefault(joinUserNewAnswerOne, "Du hast eine neue Antwort.");
        languageDe.addDefault(joinUserNewAnswerMore, "Du hast COUNT neue Atworten.");
        languageDe.addDefault(toFewArguments, "Zu wenig Parameter.");
        languageDe.addDefault(toManyArguments, "Zu viele Parameter.");
        languageDe.addDefault(useOnlyAsUser, "Dieser Befehl kann nur als User ausgeführt werden.");
        languageDe.addDefault(useQuotes, "Benutze \" \" für die Nachricht.");
        languageDe.addDefault(ticketCreated, "Ticket erfolgreich erstellt.");
        languageDe.addDefault(ticketDeleted, "Ticket gelöscht.");
        languageDe.addDefault(ticketsDeleted, "Tickets gelöscht.");
        languageDe.addDefault(ticketCount, "Es sind COUNT Tickets in der Datenbank.");
        languageDe.addDefault(answerSend, "Antwort wurde versand.");
        languageDe.addDefault(noTickets, "Keine Tickets vorhanden.");
        languageDe.addDefault(ticketList, "Liste von Tickets:");
        languageDe.addDefault(ticketHeadId, "Ticket-Id");
        languageDe.addDefault(ticketHeadTitle, "Titel");
        languageDe.addDefault(ticketHeadMessage, "Nachricht");
        languageDe.addDefault(ticketHeadUser, "Spieler");
        languageDe.addDefault(ticketHeadState, "Status");
        languageDe.addDefault(catHead, "Kategorien:");
        languageDe.addDefault(answerList, "Antworten auf deine Tickets:");
        languageDe.addDefault(noAnswers, "Keine Antworten vorhanden.");
        languageDe.addDefault(answerHeadAuthor, "Autor");
        // copyDefaults makes the save below write the defaults into the file as real entries.
        languageDe.options().copyDefaults(true);
        
        saveCustomConfig();
    }

    public void saveCustomConfig() {
        if (languageDe == null || languageDeFile == null) {
            return;
        }
        try {
            // languageDe is non-null here, so getCustomConfig returns it without reloading.
            getCustomConfig().save(languageDeFile);
        } catch (IOException ex) {
            Ticket.log.log(Level.SEVERE, "Could not save config to " + languageDeFile, ex);
        }
    }
    
    public FileConfiguration getLangConfig() {
        if (langConfig == null) {
            loadLang();
        }
        return langConfig;
    }
    
    /**
     * A null count means placeholders are left as they are.
     */
    public String loadMessage(String pfad){
        return loadMessage(pfad,null);
    }
    
    public String loadMessage(String pfad, String count){
        StringBuffer modMessage = new StringBuffer();
        
        // Loads the selected language file on first use; a missing key yields the fixed fallback
        // text instead of null.
        String message = getLangConfig().getString(pfad,"Pfad nicht gefunden.");
        
        // Replace the COUNT placeholder only when a count was given
        if(count != null){
            // Each match is swapped for count and the rest appended, e.g. COUNT tickets with count
            // 5 becomes 5 tickets. appendReplacement treats $ and backslash in count specially;
            // the callers pass String.valueOf of an int.
            Matcher matcher = Pattern.compile("COUNT").matcher(message);
            while(matcher.find()){
                matcher.appendReplacement(modMessage, count);
            }
            matcher.appendTail(modMessage);
            return modMessage.toString();
        }else{
            return message;
        }
        
    }
}
