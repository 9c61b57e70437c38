// Stand-in for the portal host API, which no registry serves: the layout of one page.
package com.ibm.portal.content.runtime;

import com.ibm.portal.Identifiable;
import com.ibm.portal.ModelException;
import com.ibm.portal.admin.Theme;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.runtime.RuntimeTreeModel;

import java.io.IOException;
import java.util.Date;

public interface RuntimeLayoutModel extends RuntimeTreeModel, Identifiable
{
  void render(RuntimeContext context, Object node) throws IOException;

  boolean hasContainerChild(RuntimeContext context, Object node);

  boolean hasControlChild(RuntimeContext context, Object node);

  boolean isActive(RuntimeContext context) throws ModelException;

  boolean isBookmarkable(RuntimeContext context);

  boolean isShareable(RuntimeContext context);

  Date getCreated(RuntimeContext context);

  Date getLastModified(RuntimeContext context);

  Theme getTheme(RuntimeContext context);
}
