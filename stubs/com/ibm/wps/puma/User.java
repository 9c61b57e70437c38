// Stand-in for the legacy portal user of the host API, which no registry serves: a view over a
// user of the in-memory user store, whose writes reach the store at once.
package com.ibm.wps.puma;

import com.ibm.portal.WpsException;
import com.ibm.portal.inmemory.InMemoryUser;
import com.ibm.wps.services.puma.Puma;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class User
{
  private InMemoryUser user;

  public User(InMemoryUser user)
  {
    this.user = user;
  }

  public Object get(String name)
  {
    return user.attributes.get(name);
  }

  public String getId()
  {
    return user.id;
  }

  public Enumeration keys()
  {
    return Collections.enumeration(user.attributes.keySet());
  }

  /**
   * Stores the value; an attribute that users cannot have is refused.
   */
  public void put(String name, Object value) throws WpsException
  {
    if (!Puma.store().definedAttributes.contains(name))
      throw new WpsException("no attribute " + name);
    user.attributes.put(name, value);
  }

  public void remove(String name)
  {
    user.attributes.remove(name);
  }

  public Locale[] getPreferredLanguage()
  {
    return user.getPreferredLanguage();
  }

  public String getFamilyName()
  {
    return user.getFamilyName();
  }

  public String getFullName()
  {
    return user.getFullName();
  }

  public String getNickName()
  {
    return user.getNickName();
  }

  public String getName()
  {
    return user.getName();
  }

  /**
   * The com.ibm.portal.puma.Group objects of the user.
   */
  public List getGroups()
  {
    return user.groups;
  }
}
