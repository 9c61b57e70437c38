package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;

/**
 * Creates the profile object of a previewed user.
 */
public interface PreviewObjectCreator
{
  Resource createProfileObject(String id, RequestContext context);
}
