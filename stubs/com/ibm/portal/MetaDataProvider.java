// Stand-in for the portal host API, which no registry serves: a node that carries metadata.
package com.ibm.portal;

import java.util.Map;

public interface MetaDataProvider
{
  /**
   * The metadata entries of the node, by name.
   */
  Map getMetaData();
}
