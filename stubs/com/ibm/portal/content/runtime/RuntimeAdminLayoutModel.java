// Stand-in for the portal host API, which no registry serves: a page layout with its administration flags.
package com.ibm.portal.content.runtime;

import com.ibm.portal.DataException;
import com.ibm.portal.ListModel;
import com.ibm.portal.runtime.RuntimeContext;

public interface RuntimeAdminLayoutModel extends RuntimeLayoutModel
{
  boolean isDeletable(RuntimeContext context, Object node);

  boolean getDeletableFlag(RuntimeContext context, Object node);

  boolean isModifiable(RuntimeContext context, Object node);

  boolean getModifiableFlag(RuntimeContext context, Object node);

  boolean isAllPortletsAllowed(RuntimeContext context);

  boolean getAllPortletsAllowedFlag(RuntimeContext context);

  ListModel getAllowedPortlets(RuntimeContext context) throws DataException;

  ListModel getAllAllowedPortlets(RuntimeContext context) throws DataException;
}
