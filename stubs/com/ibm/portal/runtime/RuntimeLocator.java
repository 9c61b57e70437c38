// Stand-in for the portal host API, which no registry serves: the lookup of runtime model objects.
package com.ibm.portal.runtime;

import com.ibm.portal.ListModel;
import com.ibm.portal.ObjectID;

public interface RuntimeLocator
{
  Object findByID(RuntimeContext context, ObjectID id);

  /**
   * Every node and wire of the model.
   */
  ListModel findAll(RuntimeContext context);
}
