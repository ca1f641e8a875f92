/*
 * Keeps in-memory copies of the purchase table and the history table, and writes changes through
 * the shared Database. updateCache rebuilds every cache from the tables: purchases are keyed by
 * row id, and history is held as one combined list plus per-player lists keyed by name. Adding or
 * removing a purchase writes the row and then reloads everything. Adding history writes the row
 * and prepends the record to that player's list. run lets the reload be scheduled as a task.
 */
package me.dortedex.mdonate.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dortedex.mdonate.Refrence;
import me.dortedex.mdonate.database.Database;
import me.dortedex.mdonate.entry.PurchaseEntry;
import me.dortedex.mdonate.history.HistoryRecord;
import me.dortedex.mdonate.type.ReceiveType;
import me.dortedex.mdonate.type.ResponseType;
import me.dortedex.mdonate.utils.TrieSet;

public class DataManager
  extends Refrence
  implements Runnable
{
  /**
   * Public and also returned live by getCache, so callers share this same map.
   */
  public Map<Integer, PurchaseEntry> cache = new HashMap<>();
  private Database db = getData();
  
  private TrieSet players = new TrieSet();
  private ArrayList<HistoryRecord> history = new ArrayList<>(50);
  private HashMap<String, ArrayList<HistoryRecord>> personalHistory = new HashMap<>();
  
  public HistoryRecord[] getHistory()
  {
    return this.history.toArray(new HistoryRecord[this.history.size()]);
  }
  
  public HistoryRecord[] getHistory(String name)
  {
    // Names are stored lowercased by addHistory, so lookups lowercase too; a name with no records
    // gives an empty array, not null.
    name = name.toLowerCase();
    ArrayList<HistoryRecord> history = this.personalHistory.get(name);
    if (history != null) {
      return history.toArray(new HistoryRecord[history.size()]);
    }
    return new HistoryRecord[0];
  }
  
  public void addHistory(String name, String message)
  {
    name = name.toLowerCase();
    HistoryRecord record = new HistoryRecord(name, message);
    this.db.execute("INSERT INTO " + getPlugin().config.history_table + " (created ,name , message) VALUES (?, ?, ?)",
      System.currentTimeMillis(), name, message);
    
    ArrayList<HistoryRecord> personal = this.personalHistory.get(name);
    if (personal == null) {
      personal = new ArrayList<>();
      this.personalHistory.put(name, personal);
    }
    
    // Prepending keeps each personal list newest first, matching the DESC order used on reload;
    // the combined history list is not touched and changes only on updateCache.
    personal.add(0, record);
  }
  
  public void updateCache()
  {
    this.cache.clear();
    this.history.clear();
    this.personalHistory.clear();
    this.players.clear();
    // The queued statements are flushed after the caches are cleared and before the reads, so rows
    // written through the queue appear in the reload.
    this.db.getCore().flush();
    
    PreparedStatement ps = null;
    ResultSet sl = null;
    String query = "";
    try {
      query = "SELECT * FROM " + getPlugin().config.table;
      ps = this.db.getConnection().prepareStatement(query);
      sl = ps.executeQuery();
      
      while (sl.next()) {
        int id = sl.getInt("id");
        String player = sl.getString("player");
        String name = sl.getString("name");
        ReceiveType type = ReceiveType.getType(sl.getString("type"));
        String action = sl.getString("child");
        PurchaseEntry entry = new PurchaseEntry(name, type, action, player);
        // The server number is read only when the column exists and multi-server mode is on;
        // otherwise it stays 0.
        if (this.db.hasColumn(getPlugin().config.table, "server") && getPlugin().config.multi_servers) {
          entry.setServer(sl.getInt("server"));
        }
        entry.setId(id);
        this.cache.put(id, entry);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    


    // Rows arrive newest first, so both the combined list and each personal list end up in
    // descending time order.
    if (getPlugin().config.history_enable) {
      try {
        query = "SELECT * FROM " + getPlugin().config.history_table + " ORDER BY created DESC";
        // Closing the purchase statement also closes its result set.
        if (ps != null) ps.close();
        ps = this.db.getConnection().prepareStatement(query);
        sl = ps.executeQuery();
        
        while (sl.next()) {
          String name = sl.getString("name");
          this.players.add(name);
          String message = sl.getString("message");
          long created = sl.getLong("created");
          // Rows with a null name are grouped under "unknown" in the per-player map.
          if (name == null) name = "unknown";
          HistoryRecord record = new HistoryRecord(name, message, created);
          this.history.add(record);
          ArrayList<HistoryRecord> personal = this.personalHistory.get(name);
          if (personal == null) {
            personal = new ArrayList<>();
            this.personalHistory.put(name, personal);
          }
          
          personal.add(record);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Closes whichever statement is still open, the history query if it ran and otherwise the
    // purchase query.
    try {
      if (sl != null) sl.close();
      if (ps != null) ps.close();
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
  }
  
  public void run()
  {
    updateCache();
  }
  
  public List<PurchaseEntry> getPurchases(String name) {
    List<PurchaseEntry> list = new ArrayList<>();
    if (getPlugin().config.multi_servers) {
      // only purchases bound to this server
      for (PurchaseEntry entry : this.cache.values()) {
        // For example, with config.server set to 2, an entry whose server is 0 is left out even if
        // the player matches.
        if (!entry.getPlayer().equalsIgnoreCase(name.toLowerCase()) || entry.getServer() != getPlugin().config.server) continue;
        list.add(entry);
      }
      return list;
    }
    for (PurchaseEntry entry : this.cache.values()) {
      if (!entry.getPlayer().equalsIgnoreCase(name.toLowerCase())) continue;
      list.add(entry);
    }
    
    return list;
  }
  
  public ResponseType removePurchase(String player, String purchase) {
    if (getPurchases(player).size() == 0) {
      return ResponseType.NOT_FOUND;
    }
    PurchaseEntry target = null;
    // If several purchases share the name, the last one met in cache iteration order is chosen,
    // and only that row is deleted.
    for (PurchaseEntry entry : getPurchases(player)) {
      if (!entry.getName().equalsIgnoreCase(purchase)) continue;
      target = entry;
    }
    if (target == null) {
      return ResponseType.NOT_FOUND;
    }
    getPurchases(player).remove(target);
    // The row is deleted by id, and the full reload then brings the cache in line with the table.
    this.db.execute("DELETE FROM " + getPlugin().config.table + " WHERE id=?", target.getId());
    updateCache();
    return ResponseType.SUCCESS;
  }
  
  public ResponseType addPurchase(PurchaseEntry entry, String name) {
    // The server column is written only in multi-server mode; id is left to AUTO_INCREMENT and the
    // name argument is not used.
    if (getPlugin().config.multi_servers) {
      this.db.execute("INSERT INTO " + getPlugin().config.table + " (player, name, type, child, server) VALUES (?,?,?,?,?)", entry.getPlayer(), entry.getName(), entry
        .getReceiveType().getName(), entry.getRecieveAction(), entry.getServer());
    }
    else
    {
      this.db.execute("INSERT INTO " + getPlugin().config.table + " (player, name, type, child) VALUES (?,?,?,?)", entry.getPlayer(), entry.getName(), entry
        .getReceiveType().getName(), entry.getRecieveAction());
    }
    // The reload gives the new entry its generated id in the cache.
    updateCache();
    return ResponseType.SUCCESS;
  }
  
  public Map<Integer, PurchaseEntry> getCache() {
    return this.cache;
  }
}
