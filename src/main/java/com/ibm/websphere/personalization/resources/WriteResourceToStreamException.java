/*
 * Checked exception for failing to write resources to a stream.
 */
package com.ibm.websphere.personalization.resources;

public class WriteResourceToStreamException extends Exception
{
  public WriteResourceToStreamException(String message)
  {
    super(message);
  }
}
