/*
 * Base checked exception for the plugin; print logs it as a warning with its stack trace and
 * prefixes the message with a fixed label.
 */
package me.dortedex.mdonate.exceptions;

import java.util.logging.Level;

import me.dortedex.mdonate.MDonate;

public abstract class MDException extends Exception
{
  private static final long serialVersionUID = 1L;
  
  public MDException(String message)
  {
    super(message);
  }
  
  public void print() {
    MDonate.getInstance().getLogger().log(Level.WARNING, printableMessage(), this);
  }
  
  public String printableMessage() {
    return "Exception in MDonate: " + getMessage();
  }
}
