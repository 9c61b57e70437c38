package com.ibm.websphere.query.base;

/**
 * A resource query.
 */
public interface Query
{
}
