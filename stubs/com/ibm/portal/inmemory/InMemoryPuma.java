// Stand-in for the portal host: the user management service over an in-memory user store, served
// in JNDI as the portlet service home of PumaHome. One store per JVM, as one portal has one.
package com.ibm.portal.inmemory;

import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.portlet.service.PortletServiceUnavailableException;
import com.ibm.portal.um.PumaController;
import com.ibm.portal.um.PumaHome;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.User;
import com.ibm.portal.um.exceptions.PumaMissingAccessRightsException;
import com.ibm.portal.um.exceptions.PumaModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

public class InMemoryPuma implements PortletServiceHome, PumaHome, PumaLocator, PumaProfile, PumaController
{
  private static InMemoryPuma instance;

  /** The users by id. */
  public final Map users = new LinkedHashMap();
  /** The attribute names that users may have. */
  public final List definedAttributes = new ArrayList();
  /** Ids of the users that the current user may not look up. */
  public final Set restricted = new HashSet();
  /** While false, the portlet service home cannot hand out the service, as when it is down. */
  public boolean serviceAvailable = true;

  /**
   * The store, created and bound in JNDI under portletservice/ on first use.
   */
  public static synchronized InMemoryPuma getInstance() throws NamingException
  {
    if (instance == null)
    {
      Context ctx = new InitialContext();
      ctx.createSubcontext("portletservice");
      ctx.bind("portletservice/com.ibm.portal.um.portletservice.PumaHome", instance = new InMemoryPuma());
    }
    return instance;
  }

  public InMemoryUser addUser(String id)
  {
    InMemoryUser user = new InMemoryUser(id);
    users.put(id, user);
    return user;
  }

  public Object getPortletService(Class service) throws PortletServiceUnavailableException
  {
    if (!serviceAvailable || !service.isInstance(this))
      throw new PortletServiceUnavailableException(service.getName());
    return this;
  }

  public PumaLocator getLocator()
  {
    return this;
  }

  public PumaLocator getLocator(HttpServletRequest request)
  {
    return this;
  }

  public PumaController getController()
  {
    return this;
  }

  public PumaProfile getProfile()
  {
    return this;
  }

  public PumaProfile getProfile(HttpServletRequest request)
  {
    return this;
  }

  public User findUserByIdentifier(String identifier) throws PumaModelException, PumaMissingAccessRightsException
  {
    if (restricted.contains(identifier))
      throw new PumaMissingAccessRightsException(identifier);
    User user = (User) users.get(identifier);
    if (user == null)
      throw new PumaModelException("no user " + identifier);
    return user;
  }

  public List findGroupsByPrincipal(User principal, boolean nested)
  {
    return new ArrayList(((InMemoryUser) principal).groups);
  }

  public String getIdentifier(Object principal)
  {
    return principal instanceof InMemoryUser ? ((InMemoryUser) principal).id : ((InMemoryGroup) principal).getId();
  }

  public List getDefinedUserAttributeNames()
  {
    return definedAttributes;
  }

  public Map getAttributes(User user, List names)
  {
    Map values = new HashMap();
    for (Iterator i = names.iterator(); i.hasNext();)
    {
      Object name = i.next();
      if (((InMemoryUser) user).attributes.containsKey(name))
        values.put(name, ((InMemoryUser) user).attributes.get(name));
    }
    return values;
  }

  public void setAttributes(User user, Map values)
  {
    ((InMemoryUser) user).attributes.putAll(values);
  }

  public void removeAttributes(User user, List names)
  {
    ((InMemoryUser) user).attributes.keySet().removeAll(names);
  }
}
