/*
 * Request object of a portlet request that exposes its portal user.
 */
package com.ibm.websphere.personalization;

public interface PznPortletRequestObjectInterface extends PznRequestObjectInterface
{
  Object getPortalUserObject();
}
