// Stand-in for the portal host API, which no registry serves: a list model whose iterator cannot fail.
package com.ibm.portal;

import java.util.Iterator;

public interface IterableListModel extends ListModel
{
  Iterator iterator();
}
