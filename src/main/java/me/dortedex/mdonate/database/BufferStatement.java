/*
 * Holds one SQL query and its values until a connection is at hand, then binds the values in order
 * to the query's ? placeholders.
 */
package me.dortedex.mdonate.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A query with its values, bound as parameters when it is prepared.
 */
public class BufferStatement
{
  private String query;
  private Object[] values;
  
  public BufferStatement(String query, Object... values)
  {
    this.query = query;
    this.values = values;
  }
  
  public PreparedStatement prepareStatement(Connection connection)
    throws SQLException
  {
    PreparedStatement ps = connection.prepareStatement(this.query);
    for (int i = 0; i < this.values.length; i++) {
      // JDBC parameters count from 1, so value i fills placeholder i + 1; the caller must close
      // the returned statement.
      ps.setObject(i + 1, this.values[i]);
    }
    return ps;
  }
}
