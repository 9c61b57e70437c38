// Stand-in for the portal host API, which no registry serves: the lookup of users and groups.
package com.ibm.portal.um;

import com.ibm.portal.um.exceptions.PumaMissingAccessRightsException;
import com.ibm.portal.um.exceptions.PumaModelException;
import com.ibm.portal.um.exceptions.PumaSystemException;

import java.util.List;

public interface PumaLocator
{
  User findUserByIdentifier(String identifier) throws PumaModelException, PumaSystemException, PumaMissingAccessRightsException;

  List findGroupsByPrincipal(User principal, boolean nested) throws PumaModelException, PumaSystemException, PumaMissingAccessRightsException;
}
