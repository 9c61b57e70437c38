package com.ibm.websphere.personalization;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * The request object of a legacy portlet request, with the same attributes as a portlet request.
 */
public class LegacyPortletRequestObjectWrapper implements PznPortletRequestObjectInterface
{
  private PortletRequest request;

  public LegacyPortletRequestObjectWrapper(PortletRequest request)
  {
    this.request = request;
  }

  public static HttpServletRequest getHttpServletRequest(PortletRequest request)
  {
    return (HttpServletRequest) request.getAttribute(PortletRequestObjectWrapper.HTTP_REQUEST);
  }

  public Object getPortalUserObject()
  {
    return request.getAttribute(PortletRequestObjectWrapper.PORTAL_USER);
  }
}
