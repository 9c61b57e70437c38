// Stand-in for the portal host API, which no registry serves: a container or portlet window of a page layout.
package com.ibm.portal.content;

public interface LayoutNode
{
}
