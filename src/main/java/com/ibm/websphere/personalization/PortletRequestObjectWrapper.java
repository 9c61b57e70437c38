package com.ibm.websphere.personalization;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * The request object of a portlet request. The portal hands the servlet request and the portal
 * user of the request in as the attributes HTTP_REQUEST and PORTAL_USER.
 */
public class PortletRequestObjectWrapper implements PznPortletRequestObjectInterface
{
  public static final String HTTP_REQUEST = "com.ibm.websphere.personalization.httpRequest";
  public static final String PORTAL_USER = "com.ibm.websphere.personalization.portalUser";

  private PortletRequest request;

  public PortletRequestObjectWrapper(PortletRequest request)
  {
    this.request = request;
  }

  public static HttpServletRequest getHttpServletRequest(PortletRequest request)
  {
    return (HttpServletRequest) request.getAttribute(HTTP_REQUEST);
  }

  public Object getPortalUserObject()
  {
    return request.getAttribute(PORTAL_USER);
  }
}
