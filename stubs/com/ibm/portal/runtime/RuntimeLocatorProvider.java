// Stand-in for the portal host API, which no registry serves: a model that hands out its locator.
package com.ibm.portal.runtime;

public interface RuntimeLocatorProvider
{
  RuntimeLocator getRuntimeLocator();
}
