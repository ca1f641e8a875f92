/*
 * Wraps a DatabaseCore so callers can work with the database in two ways: writes go into the
 * core's queue and wait for a flush, while the table and column checks run at once on the core's
 * connection. Both checks find their answer by whether an information_schema query returns any
 * row.
 */
package me.dortedex.mdonate.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Database
{
  private DatabaseCore core;
  
  public Database(DatabaseCore core)
    throws SQLException
  {
    // Asks the core for a connection only to fail early when there is none; later calls ask the
    // core again through getConnection.
    if (core.getConnection() == null) {
      throw new SQLException("No connection to the database.");
    }
    this.core = core;
  }
  
  public DatabaseCore getCore()
  {
    return this.core;
  }
  
  public Connection getConnection()
  {
    return this.core.getConnection();
  }
  
  /**
   * Queues the statement; it runs when the core is flushed.
   */
  public void execute(String query, Object... values)
  {
    this.core.queue(new BufferStatement(query, values));
  }
  
  public boolean hasTable(String table)
    throws SQLException
  {
    // DATABASE() limits the lookup to the schema of the current connection, so a table of the same
    // name in another schema doesn't count.
    return exists("SELECT 1 FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = ?", table);
  }
  
  public boolean hasColumn(String table, String column)
    throws SQLException
  {
    return exists("SELECT 1 FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = ? AND column_name = ?", table, column);
  }
  
  private boolean exists(String query, Object... values)
    throws SQLException
  {
    try (PreparedStatement ps = new BufferStatement(query, values).prepareStatement(getConnection());
         ResultSet rs = ps.executeQuery()) {
      // One row is enough to prove the table or column exists; both resources close on return and
      // on an exception.
      return rs.next();
    }
  }
  
  public void close()
  {
    this.core.close();
  }
}
