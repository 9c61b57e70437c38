// Stand-in for the portal host API, which no registry serves: the wires of a page.
package com.ibm.portal.wire;

import com.ibm.portal.ListModel;

public interface WireModel extends ListModel
{
}
