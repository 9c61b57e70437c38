// Stand-in for the portal host API, which no registry serves: a failure of a portal model.
package com.ibm.portal;

public class ModelException extends WpsException
{
  public ModelException(String message)
  {
    super(message);
  }
}
