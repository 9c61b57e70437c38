// Stand-in for the portal host API, which no registry serves: the kind of an invalidation.
package com.ibm.portal;

public interface InvalidationType
{
}
