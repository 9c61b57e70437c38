/*
 * Checked exception for a failed delete, carrying only a message.
 */
package com.ibm.websphere.personalization.resources;

public class DeleteResourceException extends Exception
{
  public DeleteResourceException(String message)
  {
    super(message);
  }
}
