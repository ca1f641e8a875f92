/*
 * Drives the Server class of org.bukkit with the built plugin and a local MariaDB database, typing
 * console lines into it and checking both what was printed and the rows left in the tables. setUp
 * points System.out at a buffer, drops the plugin's tables and writes a fresh config.yml, so each
 * test begins with empty tables and default settings unless it edits them before start. type hands
 * back and clears all output since its last call, so each assertion sees only what its own lines
 * printed. Time moves only through ticks, 20 to a second, so timers are checked by counting ticks.
 */
package me.dortedex.mdonate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs each /mdonate job through the stand-in server, as typed at its console, against MariaDB.
 */
class MDonateTest {

    /**
     * Relative to the working directory; start loads the plugin from this folder and config reads
     * its config.yml from there.
     */
    private static final String PLUGIN = new File("classes").getAbsolutePath();
    /**
     * The take test loads this folder ahead of MDonate, so that group purchases can be given.
     */
    private static final String PEX = new File("../stubs/pex").getAbsolutePath();
    /**
     * A text and its replacement for config; passed alone, the pair turns purchase history on.
     */
    private static final String[] HISTORY = {"history:\n  enable: false", "history:\n  enable: true"};
    /**
     * Admin loads a command purchase for Steve; the row keeps %player% as typed and the name in
     * lower case, as the load test shows.
     */
    private static final String LOAD_VIP = "as Admin mdonate load Steve VIP command give %player% diamond 1";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;
    private Connection db;
    private Server server;

    @BeforeEach
    void setUp() throws Exception {
        console = System.out;
        // The plugin's log lines, messages to players and issued commands all print here;
        // autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The config.yml in classes must hold these same credentials, since startAndStop breaks
        // the connection by replacing "pass: mdonate".
        db = DriverManager.getConnection("jdbc:mysql://localhost:3306/mdonate", "mdonate", "mdonate");
        // With both tables gone, the plugin has to create them when it starts, which startAndStop
        // checks.
        sql("DROP TABLE IF EXISTS purchases, purchases_history");
        config();
    }

    @AfterEach
    void tearDown() throws Exception {
        // server is null when the test never started one; stop disables the plugin, which flushes
        // its queued statements before db closes.
        if (server != null) {
            server.run("stop");
        }
        db.close();
        System.setOut(console);
    }

    /** Writes the plugin's config.yml, each pair of arguments a text and its replacement. */
    private void config(String... edits) throws Exception {
        // Reads the default file each time, so edits from earlier calls never pile up.
        String text = Files.readString(Path.of("classes/config.yml"));
        // Edits must come in pairs: with an odd count, edits[i + 1] is out of bounds.
        for (int i = 0; i < edits.length; i += 2) {
            // String.replace changes every occurrence, for example "use-metrics: false" to
            // "use-metrics: true".
            text = text.replace(edits[i], edits[i + 1]);
        }
        // plugins/MDonate is the data folder JavaPlugin derives from the plugin's name, so the
        // file written here is the one the plugin reads.
        Files.createDirectories(Path.of("plugins/MDonate"));
        Files.writeString(Path.of("plugins/MDonate/config.yml"), text);
    }

    /** Starts the server with the plugin (or the plugins given), runs its first tick and gives what it printed. */
    private String start(String... plugins) throws Exception {
        // In take, PEX comes first, so it loads and enables before MDonate.
        server = new Server(plugins.length == 0 ? new String[] {PLUGIN} : plugins);
        // One tick runs the tasks scheduled with no delay during enabling, such as the first
        // metrics log.
        ticks(1);
        // The permissions are granted after enabling; the returned text also holds everything
        // printed while loading, which is where the startup log lines are found.
        return type("perm Admin mdonate.use", "perm Admin mdonate.admin", "perm Steve mdonate.use");
    }

    private String type(String... lines) {
        for (String line : lines) {
            // Each line runs on this thread, so its output is already in the buffer when run
            // returns.
            server.run(line);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return printed;
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }

    private void sql(String update) throws SQLException {
        try (Statement st = db.createStatement()) {
            st.execute(update);
        }
    }

    private List<String> rows(String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Columns are joined with |, and a null reads as "null", giving for example
                    // 1|Steve|vip|command|give %player% diamond 1.
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static void assertHas(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(printed.contains(part), () -> "no '" + part + "' in:\n" + printed);
        }
    }

    @Test
    void startAndStop() throws Exception {
        config(HISTORY);
        assertHas(start(), "Using multi-servers: false");
        assertEquals(List.of("purchases", "purchases_history"), rows("SHOW TABLES"));
        // The group purchase fails without PermissionsEx; its history row is queued, and stop runs it.
        type("as Admin mdonate load Steve fly group flyers", "as Steve mdonate take fly");
        // The history row is still in the core's queue, so the table stays empty until stop
        // flushes it.
        assertEquals(List.of(), rows("SELECT name FROM purchases_history"));
        type("stop");
        // Flushed by stop; the name is stored in lower case.
        assertEquals(List.of("steve"), rows("SELECT name FROM purchases_history"));
        assertFalse(MDonate.getInstance().isEnabled());

        String again = start();
        // Starting against existing tables must not try to create them again.
        assertFalse(again.contains("Can't create table"), again);
        // The group purchase is still there, because giving it failed.
        assertEquals(List.of("1|Steve|fly|group|flyers"), rows("SELECT * FROM purchases"));
        type("stop");

        config("pass: mdonate", "pass: wrong");
        // With the wrong password the plugin disables itself, so its command is no longer found
        // and the server only prints it as issued.
        assertHas(start(), "Failed connect to database!");
        assertFalse(MDonate.getInstance().isEnabled());
        assertHas(type("as Steve mdonate"), "Steve issued server command: /mdonate");
    }

    @Test
    void help() throws Exception {
        start();
        String steve = type("as Steve mdonate");
        // With only mdonate.use, Steve sees exactly two help lines.
        assertEquals(2, steve.lines().count(), steve);
        assertHas(steve, "§7List of your purchases - §c/mdonate list", "§7Get purchase - §c/mdonate take");

        assertHas(type("perm Steve mdonate.history.use", "as Steve mdonate"), "/mdonate history");
        String admin = type("as Admin mdonate");
        assertHas(admin, "/mdonate forceupdate", "/mdonate reload", "/mdonate load");
        // mdonate.admin does not bring the history line, which needs its own permission.
        assertFalse(admin.contains("/mdonate history"), admin);

        // Alex was never given mdonate.use.
        assertHas(type("as Alex mdonate"), "[to Alex] §6[MDonate] §7§cУ Вас нет прав.");
        assertHas(type("mdonate"), "[to CONSOLE] §cOnly players can use this command.");
    }

    @Test
    void load() throws Exception {
        start();
        assertHas(type(LOAD_VIP), "Purchase has been added. Response: §bSUCCESS");
        // The first row of a fresh table gets ID 1.
        assertEquals(List.of("1|Steve|vip|command|give %player% diamond 1"), rows("SELECT * FROM purchases"));

        assertHas(type("as Admin mdonate load"), "Enter nickname.");
        assertHas(type("as Admin mdonate load Steve"), "Enter the purchase name.");
        assertHas(type("as Admin mdonate load Steve vip"), "Enter type (command or group).");
        assertHas(type("as Admin mdonate load Steve vip command"), "Enter command name or PEX group name.");
        // The type must be command or group.
        assertHas(type("as Admin mdonate load Steve vip rank vip"), "Invalid type!");
        // Steve lacks mdonate.admin.
        assertHas(type("as Steve mdonate load Steve vip group vip"), "You dont have permissions.");
        // None of the rejected loads added a row.
        assertEquals(1, rows("SELECT * FROM purchases").size());
    }

    @Test
    void list() throws Exception {
        start();
        assertHas(type("as Steve mdonate list"), "[to Steve] §6[MDonate] §7§cYou have no purchases.");
        type(LOAD_VIP, "as Admin mdonate load Steve fly group flyers", "as Admin mdonate load Alex gold group gold");
        String list = type("as Steve mdonate list");
        // IDs follow the order of loading; Alex's purchase is not listed for Steve.
        assertHas(list, "§7Your purchases:", "§7- §cvip §7ID: §c1 §7Type: §cCommand", "§7- §cfly §7ID: §c2 §7Type: §cGroup");
        assertFalse(list.contains("gold"), list);
    }

    @Test
    void take() throws Exception {
        start(PEX, PLUGIN);
        type(LOAD_VIP, "as Admin mdonate load Steve fly group flyers");
        assertHas(type("as Steve mdonate take"), "Enter purchase name.");
        assertHas(type("as Steve mdonate take gold"), "This purchase not found.");

        // A command purchase runs as the console, with %player% replaced by Steve.
        assertHas(type("as Steve mdonate take vip"), "CONSOLE issued server command: /give Steve diamond 1",
                "[to Steve] §6[MDonate] §7§aYou have received vip.");
        // A purchase can also be taken by its ID.
        assertHas(type("as Steve mdonate take 2"), "Steve is now in groups [flyers]", "You have received fly.");
        // Both purchases were taken, so both rows are deleted.
        assertEquals(List.of(), rows("SELECT * FROM purchases"));
        type("stop");

        // Without PermissionsEx a group purchase can't be given, and it is kept.
        start();
        type("as Admin mdonate load Steve fly group flyers");
        assertHas(type("as Steve mdonate take fly"), "Error, contact the administration.", "Plugin PermissionsEx not found!");
        assertEquals(1, rows("SELECT * FROM purchases").size());
    }

    @Test
    void history() throws Exception {
        config(HISTORY);
        start();
        // History needs mdonate.history.use, which mdonate.use does not give.
        assertHas(type("as Steve mdonate history"), "You dont have permissions.");
        type("perm Steve mdonate.history.use");
        assertHas(type("as Steve mdonate history"), "Your purchases list is empty.");

        // A row with a null name doesn't stop the rows after it from loading.
        sql("INSERT INTO purchases_history VALUES (" + System.currentTimeMillis() + ", NULL, 'lost')");
        type(LOAD_VIP, "as Steve mdonate take vip");
        // The entry was just made, so its age shows as 0s.
        assertHas(type("as Steve mdonate history"), "[to Steve] §7[§c0s§7]: §6You have received vip");
    }

    @Test
    void forceUpdate() throws Exception {
        start();
        // A row written straight to the table is not seen until the cache reloads.
        sql("INSERT INTO purchases (player, name, type, child) VALUES ('Steve', 'vip', 'group', 'vip')");
        assertHas(type("as Steve mdonate list"), "You have no purchases.");
        assertHas(type("as Admin mdonate forceupdate"), "Cache updated! Loaded §b1 §apurchases.");
        assertHas(type("as Steve mdonate list"), "§cvip §7ID: §c1");
        assertHas(type("as Steve mdonate forceupdate"), "You dont have permissions.");

        // A failed query leaves an empty cache and still answers.
        sql("DROP TABLE purchases");
        // Even with no table, forceupdate answers, with a count of 0.
        assertHas(type("as Admin mdonate forceupdate"), "Cache updated! Loaded §b0 §apurchases.");
    }

    @Test
    void cacheRefreshesEveryCacheLifetime() throws Exception {
        start();
        sql("INSERT INTO purchases (player, name, type, child) VALUES ('Steve', 'vip', 'group', 'vip')");
        // start's tick was tick 1, so 1199 more reach tick 1200, one short of the refresh at tick
        // 1201; the next tick brings it.
        ticks(60 * 20 - 1);
        assertHas(type("as Steve mdonate list"), "You have no purchases.");
        ticks(1);
        assertHas(type("as Steve mdonate list"), "§cvip §7ID: §c1");
    }

    @Test
    void reload() throws Exception {
        start();
        ticks(599);
        // Tick 600 has passed when the config is edited and reloaded.
        config("You have no purchases.", "Nothing for you.");
        assertHas(type("as Admin mdonate reload"), "Plugin reloaded!");
        ticks(1);
        // The reloaded config supplies the new message.
        assertHas(type("as Steve mdonate list"), "Nothing for you.");

        // The task of before the reload would run at tick 1201, the new one at tick 1801.
        sql("INSERT INTO purchases (player, name, type, child) VALUES ('Steve', 'vip', 'group', 'vip')");
        // 600 more ticks reach tick 1201; the list still shows nothing, so the reload cancelled
        // the old task rather than leaving it beside the new one.
        ticks(600);
        assertHas(type("as Steve mdonate list"), "Nothing for you.");
        assertHas(type("as Steve mdonate reload"), "You dont have permissions.");
    }

    @Test
    void multiServers() throws Exception {
        // Turns multi-servers on and sets this server to 2; the line break in the target keeps the
        // history block's "enable: false" unchanged.
        config("enable: false\n  server: 1", "enable: true\n  server: 2");
        assertHas(start(), "Using multi-servers: true");
        type(LOAD_VIP);
        sql("INSERT INTO purchases (player, name, type, child, server) VALUES ('Steve', 'fly', 'group', 'flyers', 3)");
        type("as Admin mdonate forceupdate");
        // The loaded purchase took server 2 from the config, and the inserted one belongs to
        // server 3.
        assertEquals(List.of("vip|2", "fly|3"), rows("SELECT name, server FROM purchases"));

        String list = type("as Steve mdonate list");
        assertHas(list, "§cvip");
        // Only purchases of this server are listed, and only they can be taken.
        assertFalse(list.contains("fly"), list);
        assertHas(type("as Steve mdonate take fly"), "This purchase not found.");
    }

    @Test
    void metrics() throws Exception {
        config("use-metrics: false", "use-metrics: true");
        // The metrics timer has no delay, so its first log comes in start's first tick, with no
        // purchases yet.
        assertHas(start(), "Metrics started.", "[MDonate/INFO] Purchases: 0");
        type(LOAD_VIP);
        // The timer's period is 10 * 60 * 20 = 12000 ticks, so its next run falls on tick 12001.
        ticks(10 * 60 * 20);
        // type with no lines only collects what the ticks printed.
        assertHas(type(), "[MDonate/INFO] Purchases: 1");
    }
}
