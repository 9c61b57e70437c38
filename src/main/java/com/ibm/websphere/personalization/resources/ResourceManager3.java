/*
 * Write side of a resource collection: each change takes the RequestContext of its request and
 * reports a failure through its own checked exception.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;

/**
 * Adds, deletes and saves the resources of a collection.
 */
public interface ResourceManager3
{
  void add(Resource resource, RequestContext context) throws AddResourceException, DuplicateResourceException;

  void delete(Resource resource, RequestContext context) throws DeleteResourceException;

  void sync(Resource resource, RequestContext context) throws ResourceUpdateException;
}
