// Stand-in for the portal host API, which no registry serves: the wires of a page for one request.
package com.ibm.portal.wire.runtime;

import com.ibm.portal.wire.WireModel;

public interface RuntimeWireModel extends WireModel
{
}
