/*
 * Checked exception declared by ResourceManager3.sync, with no message constructor.
 */
package com.ibm.websphere.personalization.resources;

public class ResourceUpdateException extends Exception
{
}
