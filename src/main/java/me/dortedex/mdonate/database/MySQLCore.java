/*
 * Keeps one JDBC connection to a MySQL URL built from the settings, reopening it when it is
 * missing or fails a validity check. It also holds a first-in, first-out queue of statements,
 * which flush runs in order. close flushes that queue before it closes the connection, so writes
 * queued until shutdown still reach the database.
 */
package me.dortedex.mdonate.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.logging.Level;

import me.dortedex.mdonate.MDonate;

/**
 * DatabaseCore over JDBC; the server provides the MySQL driver.
 */
public class MySQLCore
  implements DatabaseCore
{
  private String url;
  private String user;
  private String pass;
  private Connection connection;
  private LinkedList<BufferStatement> queue = new LinkedList<>();
  
  public MySQLCore(String host, String user, String pass, String database, String port)
  {
    this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
    this.user = user;
    this.pass = pass;
  }
  
  /**
   * Opens the connection the first time and again after it was closed or lost; null when that
   * fails.
   */
  public Connection getConnection()
  {
    try {
      // isValid waits up to 5 seconds for its answer; a null or invalid connection is replaced by
      // a new one.
      if (this.connection == null || !this.connection.isValid(5)) {
        this.connection = DriverManager.getConnection(this.url, this.user, this.pass);
      }
      return this.connection;
    } catch (SQLException e) {
      MDonate.getInstance().getLogger().log(Level.SEVERE, "Can't connect to " + this.url, e);
      return null;
    }
  }
  
  public void queue(BufferStatement statement)
  {
    this.queue.add(statement);
  }
  
  public void flush()
  {
    while (!this.queue.isEmpty()) {
      // poll removes the statement before it runs, so one that fails is logged and dropped rather
      // than retried, and the loop goes on with the next.
      try (PreparedStatement ps = this.queue.poll().prepareStatement(getConnection())) {
        ps.execute();
      } catch (SQLException e) {
        MDonate.getInstance().getLogger().log(Level.WARNING, "Can't execute a queued statement.", e);
      }
    }
  }
  
  public void close()
  {
    flush();
    try {
      this.connection.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
}
