/*
 * Picks the request-object wrapper by the runtime type of the request, and captures the user name
 * and the preview attribute once, when the context is built. The getters only return those
 * captured values, so later changes to the request's attributes are not seen.
 */
package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.LegacyPortletRequestObjectWrapper;
import com.ibm.websphere.personalization.PortletRequestObjectWrapper;
import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the RequestContext over a servlet, portlet or legacy portlet request. The user name is
 * the remote user of the request; the request is in preview mode while its PREVIEW_MODE attribute
 * is Boolean.TRUE.
 */
public class PersonalizationContext implements RequestContext
{
  public static final String PREVIEW_MODE = "com.ibm.websphere.personalization.previewMode";

  private PznRequestObjectInterface requestObject;
  private String userName;
  private Object previewMode;

  public static RequestContext getRequestContext(Object request)
  {
    return getRequestContext(request, null);
  }

  /**
   * The checks run javax portlet first, then legacy portlet; anything else is cast to
   * HttpServletRequest, so another type fails with ClassCastException and null fails at
   * getRemoteUser.
   */
  public static RequestContext getRequestContext(Object request, Object response)
  {
    PersonalizationContext context = new PersonalizationContext();
    if (request instanceof PortletRequest)
    {
      PortletRequest portletRequest = (PortletRequest) request;
      context.requestObject = new PortletRequestObjectWrapper(portletRequest);
      context.userName = portletRequest.getRemoteUser();
      context.previewMode = portletRequest.getAttribute(PREVIEW_MODE);
    }
    else if (request instanceof org.apache.jetspeed.portlet.PortletRequest)
    {
      // A class that is both a servlet request and a legacy portlet request, like LegacyRequest in
      // UserManagerTest, lands here because this check comes before the servlet fallback.
      org.apache.jetspeed.portlet.PortletRequest portletRequest = (org.apache.jetspeed.portlet.PortletRequest) request;
      context.requestObject = new LegacyPortletRequestObjectWrapper(portletRequest);
      context.userName = portletRequest.getRemoteUser();
      context.previewMode = portletRequest.getAttribute(PREVIEW_MODE);
    }
    else
    {
      final HttpServletRequest servletRequest = (HttpServletRequest) request;
      context.requestObject = new PznHttpRequestObjectInterface() {
        public HttpServletRequest getServletRequest()
        {
          return servletRequest;
        }
      };
      context.userName = servletRequest.getRemoteUser();
      context.previewMode = servletRequest.getAttribute(PREVIEW_MODE);
    }
    return context;
  }

  public PznRequestObjectInterface getPznRequestObjectInterface()
  {
    return requestObject;
  }

  /**
   * The collection name is ignored: every collection gets the same remote user.
   */
  public String getTranslatedUsername(String collectionName)
  {
    return userName;
  }

  public boolean isPreviewMode()
  {
    // Only a Boolean true counts; an attribute holding the string "true", or no attribute at all,
    // gives false.
    return Boolean.TRUE.equals(previewMode);
  }
}
