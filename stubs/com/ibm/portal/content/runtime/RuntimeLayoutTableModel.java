// Stand-in for the portal host API, which no registry serves: a page layout with neighbours.
package com.ibm.portal.content.runtime;

import com.ibm.portal.content.Direction;
import com.ibm.portal.content.LayoutNode;
import com.ibm.portal.runtime.RuntimeContext;

public interface RuntimeLayoutTableModel extends RuntimeLayoutModel
{
  boolean hasNeighbour(RuntimeContext context, LayoutNode current, Direction direction);

  LayoutNode getNeighbour(RuntimeContext context, LayoutNode current, Direction direction);
}
