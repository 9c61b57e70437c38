// Stand-in for the portal host API, which no registry serves: a model object that is not found.
package com.ibm.portal;

public class ObjectNotFoundException extends ModelException
{
  public ObjectNotFoundException(String message)
  {
    super(message);
  }
}
