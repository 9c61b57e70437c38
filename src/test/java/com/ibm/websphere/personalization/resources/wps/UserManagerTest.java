/*
 * Tests UserManager and its user types against the InMemoryPuma singleton, which setUp resets and
 * refills with alice and bob before each test. Helpers build three kinds of RequestContext through
 * PersonalizationContext: a javax portlet request carrying a portal user, a legacy request, and a
 * plain servlet request with no remote user. The tests pin down which user type each request kind
 * gets, the lookup fallbacks, how pending property changes reach the store on sync, and which
 * operations are refused.
 */
package com.ibm.websphere.personalization.resources.wps;

import static org.junit.Assert.*;

import com.ibm.portal.inmemory.InMemoryGroup;
import com.ibm.portal.inmemory.InMemoryPuma;
import com.ibm.portal.inmemory.InMemoryUser;
import com.ibm.websphere.personalization.PortletRequestObjectWrapper;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.CreateResourceFromStreamException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.WriteResourceToStreamException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class UserManagerTest
{
  /**
   * Being both a servlet mock and a legacy portlet request, it takes the legacy branch in
   * PersonalizationContext, which is checked before the servlet fallback.
   */
  static class LegacyRequest extends MockHttpServletRequest implements org.apache.jetspeed.portlet.PortletRequest {}

  InMemoryPuma puma;
  InMemoryUser alice;
  InMemoryUser bob;
  UserManager manager = new UserManager(new HashMap());
  RequestContext servlet = PersonalizationContext.getRequestContext(new MockHttpServletRequest());

  @Before
  public void setUp() throws Exception
  {
    // The store is a singleton shared by all tests, so each field it holds is reset here before
    // alice and bob are added again.
    puma = InMemoryPuma.getInstance();
    puma.users.clear();
    puma.restricted.clear();
    puma.serviceAvailable = true;
    puma.definedAttributes.clear();
    // cn, nickName and preferredLanguage are stored on alice but not defined, so they stay out of
    // the keys checked later.
    puma.definedAttributes.addAll(Arrays.asList("uid", "sn", "city"));
    alice = puma.addUser("alice");
    alice.attributes.put("uid", "alice");
    alice.attributes.put("sn", "Smith");
    alice.attributes.put("cn", "Alice Smith");
    alice.attributes.put("nickName", "Al");
    // The language tests expect en and de from this value, so region parts are dropped.
    alice.attributes.put("preferredLanguage", "en-US,de");
    alice.attributes.put("city", "Paris");
    alice.groups.add(new InMemoryGroup("cn=Admins", "Admins"));
    bob = puma.addUser("bob");
    bob.attributes.put("city", "Paris");
  }

  /**
   * The remote user and the portal user are set separately, so a test can pair a portal user with
   * a different remote user.
   */
  static RequestContext portlet(String remoteUser, Object portalUser)
  {
    MockPortletRequest request = new MockPortletRequest();
    request.setRemoteUser(remoteUser);
    request.setAttribute(PortletRequestObjectWrapper.PORTAL_USER, portalUser);
    return PersonalizationContext.getRequestContext(request);
  }

  static RequestContext legacy(Object portalUser)
  {
    LegacyRequest request = new LegacyRequest();
    request.setAttribute(PortletRequestObjectWrapper.PORTAL_USER, portalUser);
    return PersonalizationContext.getRequestContext(request);
  }

  static Map map(String key, Object value)
  {
    return Collections.singletonMap(key, value);
  }

  @Test
  public void configuresCollectionNameFromPropertyMap()
  {
    assertEquals("/custom", new UserManager(map("ibmpersonalization:dyn.collection", "/custom")).getResourceCollectionName());
    // An empty collection name in the map falls back to the default, as does a map without the
    // key.
    assertEquals(UserManager.DEFAULT_COLLECTION_NAME, new UserManager(map("ibmpersonalization:dyn.collection", "")).getResourceCollectionName());
    assertEquals(UserManager.DEFAULT_COLLECTION_NAME, manager.getResourceCollectionName());
  }

  @Test
  public void currentResourceDependsOnRequestAndUserType()
  {
    User current = manager.getCurrentResource(portlet("alice", alice));
    assertTrue(current instanceof UserImpl);
    assertEquals("alice", current.getId());
    User legacyCurrent = manager.getCurrentResource(legacy(new com.ibm.wps.puma.User(bob)));
    assertTrue(legacyCurrent instanceof LegacyUserImpl);
    assertEquals("bob", legacyCurrent.getId());
    // A plain servlet request carries no portal user, so there is no current user.
    assertNull(manager.getCurrentResource(servlet));
  }

  @Test
  public void findByIdPrefersCurrentUserThenLocatorThenLegacyService()
  {
    InMemoryUser session = new InMemoryUser("alice");
    // When the remote user matches the id, the request's own portal user object is returned, not
    // the store's alice.
    assertSame(session, ((UserImpl) manager.findById("alice", portlet("alice", session))).getUser());
    // With remote user bob, the request's portal user is passed over and the store's alice is
    // found.
    assertSame(alice, ((UserImpl) manager.findById("alice", portlet("bob", session))).getUser());
    assertSame(bob, ((UserImpl) manager.findById("bob", servlet)).getUser());
    // Once bob is restricted, the lookup falls back to a LegacyUserImpl that still reads his city;
    // an unknown id gives null, and an unavailable service sends even alice down the legacy path.
    puma.restricted.add("bob");
    User fallback = (User) manager.findById("bob", servlet);
    assertTrue(fallback instanceof LegacyUserImpl);
    assertEquals("Paris", fallback.get("city"));
    assertNull(manager.findById("nobody", servlet));
    puma.serviceAvailable = false;
    assertTrue(manager.findById("alice", servlet) instanceof LegacyUserImpl);
    assertNull(new UserImpl(alice).keys());
  }

  @Test
  public void findsUsersByAttributeThroughLegacyService()
  {
    Enumeration found = manager.findResourcesByProperty("city", "Paris", servlet);
    // Matches come back in the order the users were added: alice first, as a LegacyUserImpl, then
    // bob.
    assertTrue(found.nextElement() instanceof LegacyUserImpl);
    assertEquals("bob", ((User) found.nextElement()).getId());
    assertFalse(found.hasMoreElements());
    assertFalse(manager.findResourcesByProperty("city", "Rome", servlet).hasMoreElements());
    // An undefined attribute gives null rather than an empty enumeration.
    assertNull(manager.findResourcesByProperty("undefined", "x", servlet));
    assertFalse(manager.findResourcesByQuery(null, servlet).hasMoreElements());
  }

  @Test
  public void userReadsStoreLazilyUnderPendingChanges()
  {
    UserImpl user = (UserImpl) manager.findById("alice", servlet);
    assertEquals("alice", user.getId());
    // A nameless group is added after the fetch, yet both groups and ibmpzn_group still hold only
    // the lowercased distinguished name of Admins.
    alice.groups.add(new com.ibm.portal.um.Group() {});
    assertEquals(Arrays.asList("cn=admins"), Arrays.asList((Object[]) user.get("groups")));
    assertEquals(Arrays.asList("cn=admins"), Arrays.asList((Object[]) user.get("ibmpzn_group")));
    // A store change made after the fetch is seen, so get reads the store each time.
    alice.attributes.put("city", "Lyon");
    assertEquals("Lyon", user.get("city"));
    assertNull(user.get("missing"));
    // Pending changes shadow the store: put overrides, a repeated remove is harmless, a put after
    // a remove wins, and the store keeps Lyon.
    user.put("city", "Rome");
    assertEquals("Rome", user.get("city"));
    user.remove("city");
    user.remove("city");
    assertNull(user.get("city"));
    user.put("city", "Oslo");
    assertEquals("Oslo", user.get("city"));
    assertEquals("Lyon", alice.attributes.get("city"));
    // Keys are the defined attributes in their defined order, followed by ibmpzn_group.
    assertEquals(Arrays.asList("uid", "sn", "city", "ibmpzn_group"), Collections.list(user.keys()));
  }

  @Test
  public void syncWritesRemovalsThenValuesAndClearsPendingState() throws Exception
  {
    UserImpl user = (UserImpl) manager.findById("alice", servlet);
    user.remove("sn");
    user.put("city", "Rome");
    // City is both put and marked removed, yet after sync it holds Rome, so removals are written
    // before new values.
    user.getRemovedProperties().add("city");
    manager.sync(user, servlet);
    assertFalse(alice.attributes.containsKey("sn"));
    assertEquals("Rome", alice.attributes.get("city"));
    assertTrue(user.getNewProperties().isEmpty());
    assertTrue(user.getRemovedProperties().isEmpty());
    // Once the pending sets are cleared, later store changes show through again.
    alice.attributes.put("sn", "Jones");
    assertEquals("Jones", user.get("sn"));
    try
    {
      // Syncing a preview user fails with a ResourceUpdateException whose cause is an
      // IllegalArgumentException.
      manager.sync(new PreviewUserImpl("x"), servlet);
      fail();
    }
    catch (ResourceUpdateException e)
    {
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
  }

  @Test
  public void refusesWritesAndStreams() throws Exception
  {
    // Add, delete and all four stream methods are refused with their checked exceptions, and no
    // stream format is offered.
    try { manager.add(user(), servlet); fail(); } catch (AddResourceException e) {}
    try { manager.delete(user(), servlet); fail(); } catch (DeleteResourceException e) {}
    try { manager.createResourceFromStream(null, servlet, "xml"); fail(); }
    catch (CreateResourceFromStreamException e) { assertEquals("Operation not supported", e.getMessage()); }
    try { manager.createResourcesFromStream(null, servlet, "xml"); fail(); } catch (CreateResourceFromStreamException e) {}
    try { manager.writeResourceToStream(null, user(), servlet, "xml"); fail(); } catch (WriteResourceToStreamException e) {}
    try { manager.writeResourcesToStream(null, null, servlet, "xml"); fail(); } catch (WriteResourceToStreamException e) {}
    assertEquals(0, manager.getSupportedStreamFormats().length);
  }

  User user()
  {
    return new UserImpl(alice);
  }

  @Test
  public void createsPreviewProfile()
  {
    // The preview profile lives only in memory: it is never added to the store, and the name and
    // language codes set on it do not show among its keys.
    PreviewUserImpl preview = (PreviewUserImpl) manager.createProfileObject("carol", servlet);
    assertEquals("carol", preview.getId());
    preview.setName("carol");
    preview.setPreferredLanguageCodes(new String[] {"fr"});
    preview.put("city", "Nice");
    assertEquals("carol", preview.getName());
    assertEquals("fr", preview.getPreferredLanguageCodes()[0]);
    assertEquals("Nice", preview.get("city"));
    preview.remove("city");
    assertFalse(preview.keys().hasMoreElements());
    assertFalse(puma.users.containsKey("carol"));
  }

  @Test
  public void definedPropertiesOnlyForServletRequests()
  {
    assertEquals(Arrays.asList("uid", "sn", "city"), Collections.list(manager.getDefinedProperties(servlet)));
    // A portlet context gets an empty enumeration of defined properties.
    assertFalse(manager.getDefinedProperties(portlet("alice", alice)).hasMoreElements());
  }

  @Test
  public void recognisesLegacyPortletRequests()
  {
    assertTrue(manager.isLegacyPortletRequest(legacy(null)));
    assertFalse(manager.isLegacyPortletRequest(portlet("alice", alice)));
    // A null context gives false rather than an exception.
    assertFalse(manager.isLegacyPortletRequest(null));
  }

  @Test
  public void legacyUserDelegatesToLegacyUser()
  {
    // Unlike UserImpl, LegacyUserImpl writes put and remove straight through to the store; get
    // returns group names lowercased, while getGroups keeps the stored case.
    LegacyUserImpl user = new LegacyUserImpl(new com.ibm.wps.puma.User(alice));
    assertEquals("Paris", user.get("city"));
    assertEquals(Arrays.asList("admins"), Arrays.asList((String[]) user.get("groups")));
    assertEquals("Admins", user.getGroups()[0].getName());
    user.put("city", "Rome");
    user.remove("sn");
    assertEquals("Rome", alice.attributes.get("city"));
    assertFalse(alice.attributes.containsKey("sn"));
    try
    {
      // Writing an attribute that is not defined raises IllegalStateException.
      user.put("undefined", "x");
      fail();
    }
    catch (IllegalStateException e) {}
    assertTrue(Collections.list(user.keys()).contains("city"));
    assertEquals("alice", user.getName());
    assertEquals("Alice Smith", user.getFullName());
    assertArrayEquals(new String[] {"en", "de"}, user.getPreferredLanguageCodes());
    try
    {
      new LegacyUserImpl().get("city");
      fail();
    }
    catch (IllegalStateException e) {}
  }

  @Test
  public void deprecatedGettersNeedPumaUser()
  {
    // The named getters read sn, nickName and preferredLanguage from the store user; a user that
    // is only a com.ibm.portal.um.User gives null for full name and language codes.
    UserImpl user = new UserImpl(alice);
    assertEquals("Smith", user.getFamilyName());
    assertEquals("Al", user.getNickName());
    assertEquals("alice", user.getName());
    assertArrayEquals(new String[] {"en", "de"}, user.getPreferredLanguageCodes());
    assertEquals("Admins", user.getGroups()[0].getName());
    UserImpl plain = new UserImpl(new com.ibm.portal.um.User() {});
    assertNull(plain.getFullName());
    assertNull(plain.getPreferredLanguageCodes());
  }
}
