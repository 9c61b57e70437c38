// Stand-in for the portal host: a page, layout container or portlet window of the in-memory
// content tree. A node is its own ObjectID.
package com.ibm.portal.inmemory;

import com.ibm.portal.Identifiable;
import com.ibm.portal.MetaDataProvider;
import com.ibm.portal.ObjectID;
import com.ibm.portal.content.ContentPage;
import com.ibm.portal.content.LayoutNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryNode implements ContentPage, LayoutNode, MetaDataProvider, Identifiable, ObjectID
{
  public final String name;
  /** True for a portlet window. */
  public final boolean control;
  public InMemoryNode parent = null;
  public final List children = new ArrayList();
  public final Map metaData = new HashMap();
  /** The layout of a page. */
  public InMemoryModel layout = null;

  public InMemoryNode(String name, boolean control)
  {
    this.name = name;
    this.control = control;
  }

  public InMemoryNode add(InMemoryNode child)
  {
    child.parent = this;
    children.add(child);
    return child;
  }

  public Map getMetaData()
  {
    return metaData;
  }

  public ObjectID getObjectID()
  {
    return this;
  }

  public String getUniqueName()
  {
    return name;
  }

  public String toString()
  {
    return name;
  }
}
