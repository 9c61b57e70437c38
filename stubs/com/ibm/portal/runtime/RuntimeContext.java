// Stand-in for the portal host API, which no registry serves: the context of one portal request.
package com.ibm.portal.runtime;

public interface RuntimeContext
{
  Object getValue(String name);
}
