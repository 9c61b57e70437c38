// Stand-in for the portal host API, which no registry serves: a user or group that is not found.
package com.ibm.portal.um.exceptions;

public class PumaModelException extends Exception
{
  public PumaModelException(String message)
  {
    super(message);
  }
}
