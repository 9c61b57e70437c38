// Stand-in for the portal host API, which no registry serves: a failure of the user store.
package com.ibm.portal.um.exceptions;

public class PumaSystemException extends Exception
{
  public PumaSystemException(String message)
  {
    super(message);
  }
}
