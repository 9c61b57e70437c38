package com.ibm.websphere.personalization.transformation;

import com.ibm.portal.MetaDataProvider;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;

import java.util.HashSet;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The request that the visibility rules of one HTTP request run with. The cache flags live in the
 * HTTP session, so an invalidation reaches every later request of the same session.
 */
public class TransformationPortletRequest
{
  /**
   * Metadata entry of a page or portlet that holds the ids of its visibility rules, separated by
   * commas.
   */
  public static final String RULES_METADATA = "pzn.visibilityRules";

  private HttpServletRequest request;
  private RuntimeContext runtimeContext;
  private RequestContext requestContext = null;
  private Object currentPortlet = null;

  public TransformationPortletRequest(HttpServletRequest request, RuntimeContext runtimeContext)
  {
    this.request = request;
    this.runtimeContext = runtimeContext;
  }

  public Cookie getCookie(String name)
  {
    Cookie[] cookies = request.getCookies();
    for (int i = 0; cookies != null && i < cookies.length; i++)
      if (cookies[i].getName().equals(name))
        return cookies[i];
    return null;
  }

  public RequestContext getRequestContext()
  {
    if (requestContext == null)
      requestContext = PersonalizationContext.getRequestContext(request);
    return requestContext;
  }

  public Object getSessionAttribute(String name)
  {
    return request.getSession().getAttribute(name);
  }

  public void setSessionAttribute(String name, Object value)
  {
    request.getSession().setAttribute(name, value);
  }

  boolean clearNodeCache()
  {
    return "true".equals(getSessionAttribute(PznTransformationModel.CLEAR_NODE_CACHE));
  }

  HashSet getClearedRules()
  {
    HashSet clearSet = (HashSet) getSessionAttribute(PznTransformationModel.CLEARED_RULES_LIST);
    return clearSet == null ? PznTransformationModel.EMPTY_SET : clearSet;
  }

  /**
   * The rule ids attached to the node; empty when it has none.
   */
  HashSet getRule(Object node)
  {
    HashSet rules = new HashSet();
    Object ids = ((MetaDataProvider) node).getMetaData().get(RULES_METADATA);
    if (ids != null)
    {
      StringTokenizer tokens = new StringTokenizer(ids.toString(), ", ");
      while (tokens.hasMoreTokens())
        rules.add(tokens.nextToken());
    }
    return rules;
  }

  /**
   * The node that the next rule evaluates against.
   */
  void setCurrentPortlet(Object node)
  {
    currentPortlet = node;
  }
}
