package com.ibm.websphere.personalization;

/**
 * The request object behind a RequestContext.
 */
public interface PznRequestObjectInterface
{
}
