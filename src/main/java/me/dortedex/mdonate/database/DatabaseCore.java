package me.dortedex.mdonate.database;

import java.sql.Connection;

/**
 * Connection source plus a statement queue that flush drains.
 */
public abstract interface DatabaseCore {
  public abstract Connection getConnection();

  public abstract void queue(BufferStatement statement);

  public abstract void flush();

  public abstract void close();
}
