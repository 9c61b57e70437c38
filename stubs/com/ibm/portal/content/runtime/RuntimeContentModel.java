// Stand-in for the portal host API, which no registry serves: the navigation: the tree of pages.
package com.ibm.portal.content.runtime;

import com.ibm.portal.content.ContentPage;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.runtime.RuntimeTreeModel;

public interface RuntimeContentModel extends RuntimeTreeModel
{
  RuntimeLayoutModel getLayoutModel(RuntimeContext context, ContentPage page);
}
