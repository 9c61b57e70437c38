package com.ibm.websphere.personalization.resources;

/**
 * A personalization resource, such as a user of a resource collection.
 */
public interface Resource
{
}
