// Stand-in for the portal host API, which no registry serves: a group with its id and name.
package com.ibm.portal.puma;

public interface Group extends com.ibm.portal.um.Group
{
  String getId();

  String getName();
}
