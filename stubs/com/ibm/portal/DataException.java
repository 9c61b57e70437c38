// Stand-in for the portal host API, which no registry serves: a failure reading portal data.
package com.ibm.portal;

public class DataException extends ModelException
{
  public DataException(String message)
  {
    super(message);
  }
}
