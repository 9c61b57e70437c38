// Stand-in for the portal host API, which no registry serves: the home of a portlet service.
package com.ibm.portal.portlet.service;

public interface PortletServiceHome
{
  Object getPortletService(Class service) throws PortletServiceUnavailableException;
}
