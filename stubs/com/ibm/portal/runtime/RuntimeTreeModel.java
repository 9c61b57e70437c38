// Stand-in for the portal host API, which no registry serves: a tree of runtime model nodes.
package com.ibm.portal.runtime;

import com.ibm.portal.InvalidationType;
import com.ibm.portal.ModelException;
import com.ibm.portal.ObjectID;
import com.ibm.portal.ObjectNotFoundException;

import java.util.Iterator;

public interface RuntimeTreeModel extends RuntimeLocatorProvider
{
  Iterator getChildren(RuntimeContext context, Object node) throws ModelException, ObjectNotFoundException;

  boolean hasChildren(RuntimeContext context, Object node) throws ModelException, ObjectNotFoundException;

  Object getParent(RuntimeContext context, Object node) throws ModelException, ObjectNotFoundException;

  Object getRoot(RuntimeContext context) throws ModelException, ObjectNotFoundException;

  void invalidate();

  void invalidate(ObjectID id, InvalidationType type);
}
