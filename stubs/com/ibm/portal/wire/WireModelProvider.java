// Stand-in for the portal host API, which no registry serves: a model that hands out its wires.
package com.ibm.portal.wire;

public interface WireModelProvider
{
  WireModel getWireModel();
}
