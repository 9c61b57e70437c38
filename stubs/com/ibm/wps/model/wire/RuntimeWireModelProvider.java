// Stand-in for the portal host API, which no registry serves: a model that hands out its wires for one request.
package com.ibm.wps.model.wire;

import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.wire.runtime.RuntimeWireModel;

public interface RuntimeWireModelProvider
{
  RuntimeWireModel getWireModel(RuntimeContext context);
}
