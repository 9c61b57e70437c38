// Stand-in for the portal host: the in-memory navigation of pages and layout of one page, with
// its wires. It is a table, admin and wire model too; it caches nothing, so invalidation and
// rendering do nothing, and every admin flag is set.
package com.ibm.portal.inmemory;

import com.ibm.portal.InvalidationType;
import com.ibm.portal.ListModel;
import com.ibm.portal.ObjectID;
import com.ibm.portal.admin.Theme;
import com.ibm.portal.content.ContentPage;
import com.ibm.portal.content.Direction;
import com.ibm.portal.content.LayoutNode;
import com.ibm.portal.content.runtime.RuntimeAdminLayoutModel;
import com.ibm.portal.content.runtime.RuntimeContentModel;
import com.ibm.portal.content.runtime.RuntimeLayoutModel;
import com.ibm.portal.content.runtime.RuntimeLayoutTableModel;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.runtime.RuntimeLocator;
import com.ibm.portal.wire.Wire;
import com.ibm.portal.wire.WireModel;
import com.ibm.portal.wire.WireModelProvider;
import com.ibm.portal.wire.runtime.RuntimeWireModel;
import com.ibm.wps.model.wire.RuntimeWireModelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class InMemoryModel implements RuntimeContentModel, RuntimeLayoutTableModel, RuntimeAdminLayoutModel,
  WireModelProvider, RuntimeWireModelProvider
{
  public final InMemoryNode root;
  public final List wires = new ArrayList();
  private Date created = new Date();

  public InMemoryModel(InMemoryNode root)
  {
    this.root = root;
  }

  /**
   * The runtime context of a portal request, holding its servlet request.
   */
  public static RuntimeContext context(final HttpServletRequest request)
  {
    return name -> "com.ibm.wps.engine.internal.request".equals(name) ? request : null;
  }

  public Wire addWire(final InMemoryNode page, final InMemoryNode portlet)
  {
    Wire wire = new Wire() {
      public ObjectID getSourcePageID()
      {
        return page;
      }

      public ObjectID getSourcePortletWindowID()
      {
        return portlet;
      }

      public String toString()
      {
        return "wire from " + portlet;
      }
    };
    wires.add(wire);
    return wire;
  }

  private final RuntimeLocator locator = new RuntimeLocator() {
    public Object findByID(RuntimeContext context, ObjectID id)
    {
      // Returns the given id itself with no lookup, so even an id outside the tree comes back; the
      // portal's locator resolves the ID within its model instead.
      return id;
    }

    public ListModel findAll(RuntimeContext context)
    {
      final List all = new ArrayList();
      collect(root, all);
      all.addAll(wires);
      return () -> all.iterator();
    }
  };

  private static void collect(InMemoryNode node, List all)
  {
    all.add(node);
    for (Iterator i = node.children.iterator(); i.hasNext();)
      collect((InMemoryNode) i.next(), all);
  }

  public RuntimeLocator getRuntimeLocator()
  {
    return locator;
  }

  public Iterator getChildren(RuntimeContext context, Object node)
  {
    return ((InMemoryNode) node).children.iterator();
  }

  public boolean hasChildren(RuntimeContext context, Object node)
  {
    return !((InMemoryNode) node).children.isEmpty();
  }

  public Object getParent(RuntimeContext context, Object node)
  {
    return ((InMemoryNode) node).parent;
  }

  public Object getRoot(RuntimeContext context)
  {
    return root;
  }

  public void invalidate()
  {
  }

  public void invalidate(ObjectID id, InvalidationType type)
  {
  }

  public RuntimeLayoutModel getLayoutModel(RuntimeContext context, ContentPage page)
  {
    return ((InMemoryNode) page).layout;
  }

  public ObjectID getObjectID()
  {
    return root;
  }

  public void render(RuntimeContext context, Object node)
  {
  }

  public boolean hasContainerChild(RuntimeContext context, Object node)
  {
    return hasChild(node, false);
  }

  public boolean hasControlChild(RuntimeContext context, Object node)
  {
    return hasChild(node, true);
  }

  private static boolean hasChild(Object node, boolean control)
  {
    for (Iterator i = ((InMemoryNode) node).children.iterator(); i.hasNext();)
      if (((InMemoryNode) i.next()).control == control)
        return true;
    return false;
  }

  public boolean isActive(RuntimeContext context)
  {
    return true;
  }

  public boolean isBookmarkable(RuntimeContext context)
  {
    return true;
  }

  public boolean isShareable(RuntimeContext context)
  {
    return true;
  }

  public Date getCreated(RuntimeContext context)
  {
    return created;
  }

  public Date getLastModified(RuntimeContext context)
  {
    return created;
  }

  public Theme getTheme(RuntimeContext context)
  {
    return null;
  }

  /**
   * The sibling before or after the node.
   */
  public LayoutNode getNeighbour(RuntimeContext context, LayoutNode current, Direction direction)
  {
    List siblings = ((InMemoryNode) current).parent.children;
    int index = siblings.indexOf(current) + (direction == Direction.NEXT ? 1 : -1);
    return index >= 0 && index < siblings.size() ? (LayoutNode) siblings.get(index) : null;
  }

  public boolean hasNeighbour(RuntimeContext context, LayoutNode current, Direction direction)
  {
    return getNeighbour(context, current, direction) != null;
  }

  public boolean isDeletable(RuntimeContext context, Object node)
  {
    return true;
  }

  public boolean getDeletableFlag(RuntimeContext context, Object node)
  {
    return true;
  }

  public boolean isModifiable(RuntimeContext context, Object node)
  {
    return true;
  }

  public boolean getModifiableFlag(RuntimeContext context, Object node)
  {
    return true;
  }

  public boolean isAllPortletsAllowed(RuntimeContext context)
  {
    return true;
  }

  public boolean getAllPortletsAllowedFlag(RuntimeContext context)
  {
    return true;
  }

  /**
   * The portlet windows of the layout.
   */
  public ListModel getAllowedPortlets(RuntimeContext context)
  {
    final List portlets = new ArrayList();
    collect(root, portlets);
    for (Iterator i = portlets.iterator(); i.hasNext();)
      if (!((InMemoryNode) i.next()).control)
        i.remove();
    return () -> portlets.iterator();
  }

  public ListModel getAllAllowedPortlets(RuntimeContext context)
  {
    return getAllowedPortlets(context);
  }

  public WireModel getWireModel()
  {
    return getWireModel(null);
  }

  public RuntimeWireModel getWireModel(RuntimeContext context)
  {
    return () -> wires.iterator();
  }
}
