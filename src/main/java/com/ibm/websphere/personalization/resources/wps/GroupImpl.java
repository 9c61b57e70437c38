package com.ibm.websphere.personalization.resources.wps;

/**
 * Wraps a portal group. Only a com.ibm.portal.puma.Group knows its name; for any other group
 * getName returns null.
 */
public class GroupImpl implements Group
{
  private com.ibm.portal.um.Group group;

  public GroupImpl(com.ibm.portal.um.Group group)
  {
    this.group = group;
  }

  public String getName()
  {
    return (group instanceof com.ibm.portal.puma.Group) ? ((com.ibm.portal.puma.Group) group).getName() : null;
  }
}
