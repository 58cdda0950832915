/*
 * Runs the plug-in end to end. Each test feeds console lines to the stub server's main through a
 * swapped standard input, captures standard output, then checks the printed chat and log lines and
 * reads the SQLite file directly. The plugins/iTicket folder is wiped before every test, so each
 * server run starts from a first enable that writes a fresh config, language file and tables.
 * Tests that start the server twice rely on the second run reusing what the first one wrote. The
 * expected replies are German because the default config sets language de.
 */
package de.syvofen.iticket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test runs the stand-in server on console lines, as a server's console and players would.
 */
class TicketTest {

    /**
     * Relative to the working directory, as the stub JavaPlugin places its data folder under
     * plugins/<name>, and the plug-in's name here is iTicket.
     */
    private static final Path FOLDER = Path.of("plugins", "iTicket");

    @BeforeEach
    void emptyPluginsFolder() throws Exception {
        if (Files.exists(FOLDER)) {
            // Deepest paths come first in reverse order, so files are deleted before their
            // folders; File.delete does nothing on a folder that still has entries.
            Files.walk(FOLDER).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** What the server printed for these lines, colour codes left out. */
    private static String server(String... lines) throws Exception {
        // The original streams are kept and restored in finally, so a run that throws does not
        // leave the rest of the test with redirected input and output.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Lines are joined by "\n" with no trailing newline; readLine still returns the last line,
        // and the end of input stops the server like "stop" does.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            Server.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // The stub ChatColor writes a colour as "§" plus one code character, so dropping each "§"
        // with the character after it turns "§aTicket" into "Ticket".
        return printed.toString(UTF_8).replaceAll("\u00a7.", "");
    }

    /** The rows of a query on the plug-in's database file, columns joined by "|". */
    private static List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        // A connection of its own, opened after server() has returned and the plug-in has been
        // disabled.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + FOLDER.resolve("iTicket.db"));
                ResultSet rs = connection.createStatement().executeQuery(query)) {
            while (rs.next()) {
                String row = rs.getString(1);
                // Columns are numbered from 1. A SQL NULL gives a null string, which the
                // concatenation writes as "null", as in the last column of "1|Lag|the server's
                // lag|anna|new|null".
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row += "|" + rs.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    void enableWritesConfigLanguageAndTablesAndKeepsThemAtNextEnable() throws Exception {
        String out = server("anna /createticket Lag \"slow\"");
        assertTrue(out.contains("[INFO] iTicket enabled."));
        Path config = FOLDER.resolve("config.yml");
        // The header has to be written as comment lines ahead of the values.
        assertTrue(Files.readString(config).startsWith("# ===========ENGLISH==========="));
        assertTrue(Files.readString(config).contains("language: de"));
        assertTrue(Files.readString(config).contains("cat3: Greefing"));
        assertTrue(Files.readString(FOLDER.resolve("de.yml")).contains("ticketCreated: Ticket erfolgreich erstellt."));
        assertEquals(List.of("itk_Answer", "itk_Ticket"), rows("SELECT name FROM sqlite_master WHERE name LIKE 'itk%' ORDER BY name"));

        // A hand edit to the config must survive the next enable, which only adds defaults that
        // are missing and leaves existing values as they are.
        Files.writeString(config, Files.readString(config).replace("cat1: Feedback", "cat1: Lob"));
        server();
        assertTrue(Files.readString(config).contains("cat1: Lob"));
        // The ticket from the first run is still there, so the second enable does not recreate the
        // tables.
        assertEquals(List.of("Lag"), rows("SELECT Title FROM itk_Ticket"));
    }

    @Test
    void joinGreetsAPlainPlayerWithoutCount() throws Exception {
        String out = server("join anna");
        assertTrue(out.contains("[anna] On this server runs the iTicket Plugin. If you have a problem or question? Then write a Ticket.\n"
                + "[anna] Write /saw or /showanswer to show answers of your tickets.\n"));
        // Only the admin's count of new answers contains "neue", so a plain player gets no count.
        assertFalse(out.contains("neue"));
    }

    @Test
    void joinTellsAnAdminTheNewTicketsSingularForOne() throws Exception {
        // mod joins once before any ticket exists and once after one was created; the count 0
        // gives the plural text, the count 1 the singular one.
        String out = server("op mod", "join mod", "anna /createticket Lag \"slow\"", "join mod");
        assertTrue(out.contains("[mod] Du hast 0 neue Atworten."));
        assertTrue(out.contains("[mod] Du hast eine neue Antwort."));
    }

    @Test
    void aPlainPlayerGetsNoWorkFromAdminCommands() throws Exception {
        String out = server("anna /createticket Lag \"slow\"", "anna /viewtickets", "anna /listtickets", "anna /ticketanswer 1 \"x\"",
                "anna /delticket 1", "anna /cleartickets");
        // Splitting on "[anna]" gives one more piece than there are occurrences, so anna receives
        // exactly one message, the confirmation of her ticket. The admin commands therefore reply
        // nothing and return true, since a false would make the stub print the usage line to her.
        assertEquals(1, out.split("\\[anna\\]").length - 1);
        assertEquals(List.of("Lag"), rows("SELECT Title FROM itk_Ticket"));
        assertEquals(List.of(), rows("SELECT * FROM itk_Answer"));
    }

    @Test
    void disableIsLogged() throws Exception {
        // "stop" ends the console loop, and onDisable runs after it, so its log line is the last
        // thing printed.
        assertTrue(server("stop").endsWith("[INFO] iTicket disabled\n"));
    }

    @Test
    void createticketStoresANewTicket() throws Exception {
        String out = server("anna /createticket Lag \"the server's lag\"");
        assertTrue(out.contains("[anna] Ticket erfolgreich erstellt."));
        // The first ticket gets id 1 and starts with the status new and a null last column.
        assertEquals(List.of("1|Lag|the server's lag|anna|new|null"), rows("SELECT * FROM itk_Ticket"));
    }

    @Test
    void createticketRefusesConsoleTooFewArgumentsAndMissingQuotes() throws Exception {
        // A line without a name in front is typed by the console, which has to get the player-only
        // refusal; the other two lines test the argument count and the quoting of the message.
        String out = server("/createticket x \"y\"", "anna /createticket Lag", "anna /createticket Lag slow");
        assertTrue(out.contains("[console] This command can only be run by a player."));
        assertTrue(out.contains("[anna] Zu wenig Parameter.\n[anna] /createticket <title> \"<message>\"\n"));
        assertTrue(out.contains("[anna] Benutze \" \" für die Nachricht."));
        assertEquals(List.of(), rows("SELECT * FROM itk_Ticket"));
    }

    @Test
    void ticketsListsOnlyTheSendersOwn() throws Exception {
        String out = server("anna /createticket Lag \"slow\"", "bob /createticket Door \"broken\"", "bob /tickets");
        assertTrue(out.contains("[bob] Liste von Tickets:\n[bob] Ticket-Id | Titel | Nachricht | Status\n"));
        // Ids are counted across all players, so bob's ticket gets 2 because anna's was created
        // first.
        assertTrue(out.contains("[bob] 2 | Door | broken | new\n"));
        assertFalse(out.contains("| slow"));
    }

    @Test
    void viewticketsListsEveryTicketOrNone() throws Exception {
        // The first viewtickets runs before any ticket exists and must give the none message.
        String out = server("op mod", "mod /viewtickets", "anna /createticket Lag \"slow\"", "bob /createticket Door \"broken\"", "mod /viewtickets");
        assertTrue(out.contains("[mod] Keine Tickets vorhanden."));
        assertTrue(out.contains("[mod] 1 | Lag | slow | anna | new\n[mod] 2 | Door | broken | bob | new\n"));
    }

    @Test
    void listticketsCountsAndRefusesArguments() throws Exception {
        String out = server("op mod", "anna /createticket Lag \"slow\"", "bob /createticket Door \"broken\"", "mod /listtickets", "mod /listtickets x");
        assertTrue(out.contains("[mod] Es sind 2 Tickets in der Datenbank."));
        // One extra argument has to be refused and followed by the usage line.
        assertTrue(out.contains("[mod] Zu viele Parameter.\n[mod] /listtickets\n"));
    }

    @Test
    void ticketanswerStoresTheAnswerForThatTicket() throws Exception {
        // The second answer has no message and must be refused without storing anything.
        String out = server("op mod", "anna /createticket Lag \"slow\"", "mod /ticketanswer 1 \"restarted it\"", "mod /ticketanswer 1");
        assertTrue(out.contains("[mod] Antwort wurde versand."));
        assertTrue(out.contains("[mod] Zu wenig Parameter."));
        assertEquals(List.of("1|restarted it|mod"), rows("SELECT ID_Ticket, Message, Author FROM itk_Answer"));
    }

    @Test
    void delticketDeletesOneTicketAndNeedsOneId() throws Exception {
        String out = server("op mod", "anna /createticket Lag \"slow\"", "bob /createticket Door \"broken\"", "mod /delticket 1",
                "mod /delticket", "mod /delticket 1 2");
        assertTrue(out.contains("[mod] Ticket gelöscht."));
        assertTrue(out.contains("[mod] Zu wenig Parameter.\n[mod] /delticket <id>\n"));
        assertTrue(out.contains("[mod] Zu viele Parameter."));
        assertEquals(List.of("Door"), rows("SELECT Title FROM itk_Ticket"));
    }

    @Test
    void clearticketsDeletesAllTickets() throws Exception {
        // The call with an argument is refused first, and only the plain call deletes.
        String out = server("op mod", "anna /createticket Lag \"slow\"", "bob /createticket Door \"broken\"", "mod /cleartickets x", "mod /cleartickets");
        assertTrue(out.contains("[mod] Zu viele Parameter."));
        assertTrue(out.contains("[mod] Tickets gelöscht."));
        assertEquals(List.of(), rows("SELECT * FROM itk_Ticket"));
    }

    @Test
    void showcategoriesSendsEachCategoryToThePlayer() throws Exception {
        String out = server("anna /showcategories");
        // The categories come in the order of the config's cat entries.
        assertTrue(out.contains("[anna] Kategorien:\n[anna] -------------------------\n[anna] Feedback\n[anna] Bug\n[anna] Greefing\n[anna] Question\n"));
    }

    @Test
    void theChosenLanguageFileKeepsItsTexts() throws Exception {
        Files.createDirectories(FOLDER);
        // Written before the first enable, so the plug-in finds language en and an en.yml that
        // holds only one text.
        Files.writeString(FOLDER.resolve("config.yml"), "config:\n  language: en\n");
        Files.writeString(FOLDER.resolve("en.yml"), "info:\n  noTicketsFound: No tickets.\n");
        // A first run enables once on these files, so the second run reads whatever that enable
        // left behind.
        server();
        String out = server("anna /tickets", "anna /createticket Lag");
        assertTrue(out.contains("[anna] No tickets."));
        // en.yml lacks the text for too few arguments, so the reply is the path-not-found message
        // instead.
        assertTrue(out.contains("[anna] Pfad nicht gefunden."));
        // The text put in en.yml by hand must not be replaced by a default.
        assertTrue(Files.readString(FOLDER.resolve("en.yml")).contains("noTicketsFound: No tickets."));
    }

    @Test
    void showanswerListsTheAnswersToTheSendersTickets() throws Exception {
        String out = server("op mod", "anna /createticket Lag \"slow\"", "bob /createticket Door \"broken\"", "mod /ticketanswer 1 \"restarted it\"",
                "anna /saw", "bob /showanswer");
        assertTrue(out.contains("[anna] Antworten auf deine Tickets:\n[anna] Ticket-Id | Autor | Nachricht\n"));
        assertTrue(out.contains("[anna] 1 | mod | restarted it\n"));
        // bob has a ticket but no answer, so he gets the none message.
        assertTrue(out.contains("[bob] Keine Antworten vorhanden."));
    }
}
