package com.ibm.websphere.personalization.resources.wps;

/**
 * A group that a portal user belongs to.
 */
public interface Group
{
  String getName();
}
