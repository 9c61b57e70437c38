// Stand-in for the portal host API, which no registry serves: a list of model objects.
package com.ibm.portal;

import java.util.Iterator;

public interface ListModel
{
  Iterator iterator() throws ModelException;
}
