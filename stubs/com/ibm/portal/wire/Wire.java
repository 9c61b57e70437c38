// Stand-in for the portal host API, which no registry serves: a wire between two portlets.
package com.ibm.portal.wire;

import com.ibm.portal.ObjectID;

public interface Wire
{
  ObjectID getSourcePageID();

  ObjectID getSourcePortletWindowID();
}
