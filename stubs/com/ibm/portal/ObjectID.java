// Stand-in for the portal host API, which no registry serves: the id of a portal object.
package com.ibm.portal;

public interface ObjectID
{
  String getUniqueName();
}
