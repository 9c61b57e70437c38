// Stand-in for the legacy user service of the host API, which no registry serves: looks users up
// in the in-memory user store, without the access rights that its locator checks.
package com.ibm.wps.services.puma;

import com.ibm.portal.WpsException;
import com.ibm.portal.inmemory.InMemoryPuma;
import com.ibm.portal.inmemory.InMemoryUser;
import com.ibm.wps.puma.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

public class Puma
{
  public static User findUserById(String id) throws WpsException
  {
    InMemoryUser user = (InMemoryUser) store().users.get(id);
    if (user == null)
      throw new WpsException("no user " + id);
    return new User(user);
  }

  /**
   * The users whose attribute has the value; an attribute that users cannot have is an error.
   */
  public static List findUserByAttribute(String name, String value) throws WpsException
  {
    InMemoryPuma store = store();
    if (!store.definedAttributes.contains(name))
      throw new WpsException("no attribute " + name);
    List found = new ArrayList();
    for (Iterator i = store.users.values().iterator(); i.hasNext();)
    {
      InMemoryUser user = (InMemoryUser) i.next();
      if (value.equals(user.attributes.get(name)))
        found.add(new User(user));
    }
    return found;
  }

  /**
   * The in-memory user store, which the legacy user also reads.
   */
  public static InMemoryPuma store() throws WpsException
  {
    try
    {
      return InMemoryPuma.getInstance();
    }
    catch (NamingException e)
    {
      throw new WpsException(e.toString());
    }
  }
}
