/*
 * Exception for a type that cannot be loaded; its message gets a fixed prefix.
 */
package me.dortedex.mdonate.exceptions;

public class MDTypeException
  extends MDException
{
  private static final long serialVersionUID = 1L;
  
  public MDTypeException(String msg)
  {
    super("Cant load type: " + msg);
  }
}
