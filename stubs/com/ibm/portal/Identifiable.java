// Stand-in for the portal host API, which no registry serves: an object with an ObjectID.
package com.ibm.portal;

public interface Identifiable
{
  ObjectID getObjectID();
}
