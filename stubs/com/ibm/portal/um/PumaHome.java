// Stand-in for the portal host API, which no registry serves: the user management service.
package com.ibm.portal.um;

import javax.servlet.http.HttpServletRequest;

public interface PumaHome
{
  PumaLocator getLocator();

  PumaLocator getLocator(HttpServletRequest request);

  PumaController getController();

  PumaProfile getProfile();

  PumaProfile getProfile(HttpServletRequest request);
}
