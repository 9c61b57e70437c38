// Stand-in for the portal host API, which no registry serves: a lookup the current user may not make.
package com.ibm.portal.um.exceptions;

public class PumaMissingAccessRightsException extends Exception
{
  public PumaMissingAccessRightsException(String message)
  {
    super(message);
  }
}
