/*
 * Checked exception carrying a message and the lower-level failure as its cause.
 */
package com.ibm.websphere.personalization;

public class PersonalizationException extends Exception
{
  public PersonalizationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
