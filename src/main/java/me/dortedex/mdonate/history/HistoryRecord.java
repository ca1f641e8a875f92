/*
 * A read-only history line: the player it concerns, its message and its creation time in epoch
 * milliseconds. The time defaults to now when it is not given, and toString returns only the
 * message.
 */
package me.dortedex.mdonate.history;

import lombok.Getter;

@Getter
public class HistoryRecord {

  private String name;
  private String message;
  private long created;
  
  public HistoryRecord(String name, String message)
  {
    this(name, message, System.currentTimeMillis());
  }
  
  public HistoryRecord(String name, String message, long created)
  {
    this.message = message;
    this.created = created;
    this.name = name;
  }
  
  public String toString()
  {
    return this.message;
  }
}
