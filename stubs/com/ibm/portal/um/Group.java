// Stand-in for the portal host API, which no registry serves: a group of the user store.
package com.ibm.portal.um;

public interface Group
{
}
