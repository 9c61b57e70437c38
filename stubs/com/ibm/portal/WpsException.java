// Stand-in for the portal host API, which no registry serves: the base of the portal's checked exceptions.
package com.ibm.portal;

public class WpsException extends Exception
{
  public WpsException(String message)
  {
    super(message);
  }
}
