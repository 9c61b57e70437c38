package com.ibm.websphere.personalization;

/**
 * The personalization view of one request.
 */
public interface RequestContext
{
  PznRequestObjectInterface getPznRequestObjectInterface();

  String getTranslatedUsername(String collectionName);

  boolean isPreviewMode();
}
