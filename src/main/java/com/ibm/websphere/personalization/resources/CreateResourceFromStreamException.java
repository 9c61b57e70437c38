/*
 * Checked exception for failing to build resources from a stream.
 */
package com.ibm.websphere.personalization.resources;

public class CreateResourceFromStreamException extends Exception
{
  public CreateResourceFromStreamException(String message)
  {
    super(message);
  }
}
