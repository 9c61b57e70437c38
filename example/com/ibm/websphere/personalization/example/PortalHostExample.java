/*
 * Builds a small portal in memory and drives one request through the personalization user
 * collection and the personalized navigation. Users, attributes and groups go into the
 * InMemoryPuma singleton, and rules go into the workspace repository. Pages and portlets form a
 * node tree whose nodes point at rules through their RULES_METADATA entry. A portlet request that
 * carries the servlet request and the portal user becomes the RequestContext that the UserManager
 * lookups take, while the navigation calls take the RuntimeContext made from the servlet request.
 * Last, one rule's results are changed and the navigation is listed a second time.
 */
package com.ibm.websphere.personalization.example;

import com.ibm.portal.inmemory.InMemoryGroup;
import com.ibm.portal.inmemory.InMemoryModel;
import com.ibm.portal.inmemory.InMemoryNode;
import com.ibm.portal.inmemory.InMemoryPuma;
import com.ibm.portal.inmemory.InMemoryRepository;
import com.ibm.portal.inmemory.InMemoryUser;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.websphere.personalization.PortletRequestObjectWrapper;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.resources.wps.User;
import com.ibm.websphere.personalization.resources.wps.UserManager;
import com.ibm.websphere.personalization.transformation.PznTransformationModel;
import com.ibm.websphere.personalization.transformation.PznTransformationTreeModel;
import com.ibm.websphere.personalization.transformation.TransformationPortletRequest;
import com.ibm.websphere.personalization.utils.SysCmUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletRequest;

/**
 * Plays the portal host: sets up users, pages, portlets, wires and rules in the in-memory host,
 * then runs the user collection and the personalized navigation for one request.
 */
public class PortalHostExample
{
  public static void main(String[] args) throws Exception
  {
    InMemoryPuma puma = InMemoryPuma.getInstance();
    // The defined attribute names; for a servlet request UserManagerTest expects
    // getDefinedProperties to list exactly the defined names, in this order.
    puma.definedAttributes.addAll(Arrays.asList("uid", "cn", "city"));
    InMemoryUser alice = puma.addUser("alice");
    alice.attributes.put("uid", "alice");
    alice.attributes.put("cn", "Alice Smith");
    alice.attributes.put("city", "Paris");
    alice.groups.add(new InMemoryGroup("cn=Admins,o=example", "Admins"));
    // Bob gets no uid and no group, only a name and the city he shares with Alice, so both users
    // match the city lookup below.
    InMemoryUser bob = puma.addUser("bob");
    bob.attributes.put("cn", "Bob Jones");
    bob.attributes.put("city", "Paris");

    InMemoryRepository repository = SysCmUtility.getInstance().getWorkspace(null);
    InMemoryRepository.Rule adminsOnly = repository.addRule("/rules/adminsOnly", new Object[] {"hide"});
    InMemoryRepository.Rule always = repository.addRule("/rules/always", new Object[] {"show"});
    InMemoryNode root = new InMemoryNode("root", false);
    InMemoryNode home = root.add(new InMemoryNode("home", false));
    InMemoryNode admin = root.add(new InMemoryNode("admin", false));
    // The rule's UUID goes under RULES_METADATA, which TransformationPortletRequest.getRule splits
    // on commas and spaces into a set of rule ids; the admin page and the reports portlet share
    // the adminsOnly rule.
    admin.metaData.put(TransformationPortletRequest.RULES_METADATA, adminsOnly.getUUID());
    // The column is never added under root; it is reached only as the layout root of the home
    // page.
    InMemoryNode column = new InMemoryNode("column", false);
    InMemoryNode weather = column.add(new InMemoryNode("weather", true));
    weather.metaData.put(TransformationPortletRequest.RULES_METADATA, always.getUUID());
    InMemoryNode reports = column.add(new InMemoryNode("reports", true));
    reports.metaData.put(TransformationPortletRequest.RULES_METADATA, adminsOnly.getUUID());
    home.layout = new InMemoryModel(column);
    // Wires run from the home page to each of its two portlets; the locator listing below prints
    // what it finds on home.
    home.layout.addWire(home, weather);
    home.layout.addWire(home, reports);

    // The property map sets the collection name; UserManagerTest expects an empty value to fall
    // back to the default name.
    UserManager users = new UserManager(Collections.singletonMap("ibmpersonalization:dyn.collection", "/example/users"));
    PznTransformationTreeModel navigation = new PznTransformationTreeModel(new InMemoryModel(root));

    MockHttpServletRequest request = new MockHttpServletRequest();
    request.setRemoteUser("alice");
    MockPortletRequest portletRequest = new MockPortletRequest();
    portletRequest.setRemoteUser("alice");
    // The servlet request and the portal user go in under the attribute names that
    // PortletRequestObjectWrapper reads back; the matching remote user makes the context's user
    // name alice.
    portletRequest.setAttribute(PortletRequestObjectWrapper.HTTP_REQUEST, request);
    portletRequest.setAttribute(PortletRequestObjectWrapper.PORTAL_USER, alice);
    RequestContext context = PersonalizationContext.getRequestContext(portletRequest);
    RuntimeContext runtime = InMemoryModel.context(request);

    User current = users.getCurrentResource(context);
    System.out.println("current user: " + current.getId() + ", cn " + current.get("cn")
      + ", groups " + Arrays.asList((Object[]) current.get("groups")));
    User byId = (User) users.findById("bob", context);
    System.out.println("found by id: " + byId.getId() + ", city " + byId.get("city"));
    for (Enumeration e = users.findResourcesByProperty("city", "Paris", context); e.hasMoreElements();)
      System.out.println("found by city Paris: " + ((User) e.nextElement()).getId());
    // Per UserManagerTest, put only records a pending change on the user object, and sync writes
    // it into the backing store, which the next print reads directly from alice's attributes.
    current.put("city", "Rome");
    users.sync(current, context);
    System.out.println("after sync, the store holds city " + alice.attributes.get("city"));

    System.out.println("navigation: " + list(navigation.getChildren(runtime, root)));
    System.out.println("layout of home: " + list(navigation.getLayoutModel(runtime, home).getChildren(runtime, column)));
    System.out.println("nodes and wires that the locator finds on home: " + list(navigation.getLayoutModel(runtime, home).getRuntimeLocator().findAll(runtime).iterator()));
    // The rule's results are replaced in place and the rule is invalidated by name, and only then
    // is the navigation listed again.
    adminsOnly.results = new Object[] {"show"};
    PznTransformationModel.invalidate(portletRequest, "rules/adminsOnly");
    System.out.println("after the rule changed, navigation: " + list(navigation.getChildren(runtime, root)));
  }

  /**
   * Joins the items' toString values with a comma and a space and wraps them in brackets: items a
   * and b give [a, b], and an empty iterator gives [].
   */
  static String list(Iterator i)
  {
    StringBuffer names = new StringBuffer();
    while (i.hasNext())
      names.append(names.length() > 0 ? ", " : "").append(i.next());
    return "[" + names + "]";
  }
}
