/*
 * Checked exception with no message, declared by ResourceManager3.add for duplicates.
 */
package com.ibm.websphere.personalization.resources;

public class DuplicateResourceException extends Exception
{
}
