/*
 * Bukkit entry point that wires configuration, the MySQL database, the purchase cache and the
 * command handler together. onLoad sets the static instance and creates MDConfig before anything
 * else runs. onEnable then loads the config, connects and prepares the purchases table, and only
 * on success starts the cache refresh timer, optional metrics and the command. onDisable closes
 * the database if one was created.
 */
package me.dortedex.mdonate;

import java.io.IOException;
import java.util.logging.Level;

import me.dortedex.mdonate.commands.MainCommand;
import me.dortedex.mdonate.database.Database;
import me.dortedex.mdonate.database.DatabaseCore;
import me.dortedex.mdonate.database.DatabaseHelper;
import me.dortedex.mdonate.database.MySQLCore;
import me.dortedex.mdonate.manager.DataManager;
import me.dortedex.mdonate.utils.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class MDonate extends JavaPlugin {

    /**
     * Set in onLoad so that Refrence subclasses can reach the plugin through getInstance.
     */
    static MDonate instance;

    private Database data;

    private DatabaseCore core;

    public MDConfig config;

    private DataManager manager;

    public static MDonate getInstance() {
        return instance;
    }

    public Database getData() {
        return data;
    }

    public DataManager getManager() {
        return manager;
    }

    @Override
    public void onLoad() {
        instance = this;
        config = new MDConfig();
    }

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet, so a first start has a file for
        // config.load() to read.
        saveDefaultConfig();
        config.load();
        connectData();
        // connectData() disables the plugin when the database can't be used.
        if (!isEnabled()) {
            return;
        }

        manager = new DataManager();
        getLogger().info("Using multi-servers: " + config.multi_servers);

        // Runs the manager on the main thread at once and then every cache-lifetime seconds,
        // converted to ticks at 20 per second, so 60 becomes 1200 ticks.
        Bukkit.getScheduler().runTaskTimer(this, manager, 0L, getConfig().getInt("cache-lifetime") * 20L);

        if (getConfig().getBoolean("use-metrics")) {
            intializeMetrics();
        }
        new MainCommand();
    }

    private void intializeMetrics() {
        try {
            Metrics met = new Metrics(this);
            Metrics.Graph purchases = met.createGraph("Purchases");
            purchases.addPlotter(new Metrics.Plotter() {
                @Override
                public int getValue() {
                    // The Purchases graph reports how many purchases are currently in the cache.
                    return manager.cache.size();
                }
            });

            met.start();
            getLogger().info("Metrics started.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        // data stays null when the Database constructor threw, so this check keeps a failed start
        // from erroring on shutdown.
        if (getData() != null) {
            getData().close();
        }
    }

    private void connectData() {
        String host = this.getConfig().getString("mysql.host");
        String user = this.getConfig().getString("mysql.user");
        String pass = this.getConfig().getString("mysql.pass");
        String database = this.getConfig().getString("mysql.data");


        // The port is fixed at 3306; only host, user, password and database name come from the
        // config.
        this.core = new MySQLCore(host, user, pass, database, "3306");
        try {
            this.data = new Database(core);

            DatabaseHelper.setup(data, config.table);

        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed connect to database! Disabling MineDonate...", e);
            this.setEnabled(false);
        }
    }
}
