// Stand-in for the portal host API, which no registry serves: the legacy portlet request, with the members that this code reads.
package org.apache.jetspeed.portlet;

public interface PortletRequest
{
  Object getAttribute(String name);

  String getRemoteUser();
}
