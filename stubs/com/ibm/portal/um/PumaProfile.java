// Stand-in for the portal host API, which no registry serves: the profile of users and groups.
package com.ibm.portal.um;

import com.ibm.portal.um.exceptions.PumaMissingAccessRightsException;
import com.ibm.portal.um.exceptions.PumaSystemException;

import java.util.List;

public interface PumaProfile
{
  String getIdentifier(Object principal) throws PumaSystemException;

  List getDefinedUserAttributeNames() throws PumaMissingAccessRightsException, PumaSystemException;
}
