// Stand-in for the portal host API, which no registry serves: a user of the user store.
package com.ibm.portal.um;

public interface User
{
}
