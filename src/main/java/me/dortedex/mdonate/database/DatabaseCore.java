/*
 * Contract for a database backend that supplies connections and buffers queued statements until
 * flushed.
 */
package me.dortedex.mdonate.database;

import java.sql.Connection;

public interface DatabaseCore {
  public Connection getConnection();

  public void queue(BufferStatement statement);

  public void flush();

  public void close();
}
