// Stand-in for the portal host: a group of the in-memory user store.
package com.ibm.portal.inmemory;

public class InMemoryGroup implements com.ibm.portal.puma.Group
{
  private String id;
  private String name;

  public InMemoryGroup(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return id;
  }
}
