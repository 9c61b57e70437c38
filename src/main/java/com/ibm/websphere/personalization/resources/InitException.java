/*
 * Checked exception with no message or cause, declared by ResourceDomain3.init.
 */
package com.ibm.websphere.personalization.resources;

public class InitException extends Exception
{
}
