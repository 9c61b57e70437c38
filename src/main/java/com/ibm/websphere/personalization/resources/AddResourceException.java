/*
 * Checked exception for a failed add, carrying only a message.
 */
package com.ibm.websphere.personalization.resources;

public class AddResourceException extends Exception
{
  public AddResourceException(String message)
  {
    super(message);
  }
}
