// Stand-in for the portal host API, which no registry serves: the writer of user attributes.
package com.ibm.portal.um;

import com.ibm.portal.um.exceptions.PumaMissingAccessRightsException;
import com.ibm.portal.um.exceptions.PumaSystemException;

import java.util.List;
import java.util.Map;

public interface PumaController
{
  Map getAttributes(User user, List names) throws PumaMissingAccessRightsException, PumaSystemException;

  void setAttributes(User user, Map values) throws PumaMissingAccessRightsException, PumaSystemException;

  void removeAttributes(User user, List names) throws PumaMissingAccessRightsException, PumaSystemException;
}
