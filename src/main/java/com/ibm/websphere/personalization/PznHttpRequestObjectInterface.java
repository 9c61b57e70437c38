/*
 * Request object backed by a plain servlet request, handed out by its getter.
 */
package com.ibm.websphere.personalization;

import javax.servlet.http.HttpServletRequest;

public interface PznHttpRequestObjectInterface extends PznRequestObjectInterface
{
  HttpServletRequest getServletRequest();
}
