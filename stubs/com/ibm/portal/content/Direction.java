// Stand-in for the portal host API, which no registry serves: a direction in a page layout.
package com.ibm.portal.content;

public enum Direction
{
  PREVIOUS, NEXT
}
