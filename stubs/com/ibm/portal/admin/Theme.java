// Stand-in for the portal host API, which no registry serves: a portal theme.
package com.ibm.portal.admin;

public interface Theme
{
}
