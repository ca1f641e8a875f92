/*
 * Exception thrown when the PermissionsEx plugin that group delivery needs is not loaded.
 */
package me.dortedex.mdonate.exceptions;

public class MDSupportException
  extends MDException
{
  private static final long serialVersionUID = 1L;
  
  public MDSupportException(String reason)
  {
    super(reason);
  }
}
