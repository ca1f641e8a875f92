/*
 * Creates the plugin's tables when they do not exist yet. setup passes straight to createTables,
 * which checks for the purchase table and, when history is enabled in the config, for the history
 * table, and creates each one that is missing. The create methods build CREATE TABLE text by
 * concatenating the table name, and they log a warning instead of throwing when the statement
 * fails.
 */
package me.dortedex.mdonate.database;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import me.dortedex.mdonate.MDonate;

public class DatabaseHelper
{
  public DatabaseHelper() {}
  
  public static void setup(Database database, String name)
    throws SQLException
  {
    createTables(database, name);
  }
  
  public static void createTables(Database db, String name)
    throws SQLException
  {
    if (!db.hasTable(name)) {
      createTable(db, name);
    }
    
    // The history table's name comes from the config, not from the name argument, and the table is
    // made only when history is enabled.
    if (MDonate.getInstance().config.history_enable && !db.hasTable(MDonate.getInstance().config.history_table)) {
      createHistoryTable(db, MDonate.getInstance().config.history_table);
    }
  }
  
  public static void createTable(Database db, String name)
  {
    String multi = "";
    if (MDonate.getInstance().config.multi_servers) {
      // In multi-server mode each purchase row also stores the server number that DataManager
      // filters on.
      multi = ", server INT";
    }
    
    String query = "CREATE TABLE " + name + " (id MEDIUMINT AUTO_INCREMENT PRIMARY KEY, player TEXT(30), name TEXT(30), type TEXT(30), child TEXT(30)" + multi + ")";
    try (Statement st = db.getConnection().createStatement()) {
      st.execute(query);
    } catch (SQLException e) {
      MDonate.getInstance().getLogger().log(Level.WARNING, "Can't create table.", e);
      e.printStackTrace();
    }
  }
  
  public static void createHistoryTable(Database db, String name)
  {
    String query = "CREATE TABLE " + name + " (created BIGINT NOT NULL, name TEXT(30), message TEXT(100));";
    try (Statement st = db.getConnection().createStatement())
    {
      st.execute(query);
    } catch (SQLException e) {
      MDonate.getInstance().getLogger().log(Level.WARNING, "Can't create table.", e);
      e.printStackTrace();
    }
  }
}
